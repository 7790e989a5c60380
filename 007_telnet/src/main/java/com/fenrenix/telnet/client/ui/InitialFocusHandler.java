package com.fenrenix.telnet.client.ui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Text;

/* this class handles one text field, so that when the field first gets focus,
 * all is selected, so anything you type replaces it
 */

public class InitialFocusHandler {
    Text field = null;
    boolean fieldInitialFocus = false;

    public InitialFocusHandler(Text field) {
        this.field = field;
        field.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                // we got focus, so select all (so that anything we type replaces the old contents)
                // then record the fact that the field became active
                field.selectAll();
                fieldInitialFocus = true;
            }

            public void focusLost(FocusEvent e) {
                // this field has lost focus, so make any future click into it real
                fieldInitialFocus = false;
            }

        });
        field.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
            }

            public void mouseUp(MouseEvent e) {
                // if the field has just gained focus, keep everything selected
                // after the click; otherwise just move the insertion point
                if (fieldInitialFocus) {
                    field.selectAll();
                    fieldInitialFocus = false;
                }
            }
        });
        // if our mouse enters the control, don't do select-all-on-click
        field.addMouseTrackListener(new MouseTrackListener() {
            public void mouseEnter(MouseEvent e) {
                // disable the select-all-on-click action
                fieldInitialFocus = false;
            }

            public void mouseExit(MouseEvent e) {
            }

            public void mouseHover(MouseEvent e) {
            }
        });
    }
}
