/*
 * Shows a list of text lines read-only in a resizable window with one accept button that closes
 * it. createEndLineDialog builds the window on the display thread and runs its own event loop
 * there, so it returns only after the window is closed. clickAcceptButton is the single way the
 * code closes the window, whether from the button or from outside through EndLineDialog.close. The
 * shell field is set only inside createEndLineDialog, so clickAcceptButton must not run before
 * that call.
 */
package com.fenrenix.tde.core.views;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EndLineDialogUI
{
	/**
	 * The JFace dialog font, or null if the lookup throws; SWT treats a null font on setFont as
	 * the default font.
	 */
	private Font font = null;

	Button acceptButton;
	Button denyButton;
	private static String[] displayLines;
	Shell shell;

	/**
	 * Shared by the accept button so that clicking it closes the shell.
	 */
	private Listener acceptbuttonClicked = new Listener()
	{
		public void handleEvent(Event e)
		{
			clickAcceptButton();
		}
	};

	public EndLineDialogUI()
	{
		try
		{
			font = JFaceResources.getFont(JFaceResources.DIALOG_FONT);
		}
		catch (Exception ec)
		{
			font = null;
		}
	}

	public void dispose()
	{
		acceptButton.dispose();
	}

	public void clickAcceptButton()
	{
		// The disposed check makes a repeated close, or a close after the user has already shut
		// the window, do nothing.
		if (!shell.isDisposed())
			shell.close();
	}

	/**
	 * syncExec blocks the caller until run returns, and run loops until the shell is disposed, so
	 * this call lasts as long as the window is open; synchronized makes a second call on the same
	 * object wait for that.
	 */
	public synchronized void createEndLineDialog(String[] lines, String fDispName)
	{
		displayLines = lines;

    	// A final local copy so the anonymous Runnable can read the lines.
    	final String[] fDisplayLines = displayLines;

    	final Display display = Display.getDefault();

    	display.syncExec(new Runnable(){

    		private Composite folder;

			public void run()
			{

				//Create and set up the shell.
		        shell = new Shell(display, SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		        shell.setFont(font);
				shell.setText(Messages
					.getString("EndLineDialogUI_1") + fDispName);//nls ok

				/*
		         * Setting the layout for the shell
		         */
		        GridLayout gridLayout = new GridLayout();
		        gridLayout.numColumns = 1;
		        shell.setLayout(gridLayout);

		        GridLayout gridLayout1 = new GridLayout();
		        gridLayout1.numColumns=1;

		        // Width hint 500 with grab on both axes lets the group fill the shell when it is
		        // resized.
		        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		        gridData.widthHint = 500;
		        gridData.grabExcessHorizontalSpace = true;
		        gridData.grabExcessVerticalSpace = true;

		        Group mainGrp = new Group(shell,SWT.NORMAL);

		        mainGrp.setLayout(gridLayout1);
		        mainGrp.setLayoutData(gridData);

		        folder = new Composite(mainGrp, SWT.BORDER | SWT.RESIZE);

		        GridData gridtmp = new GridData(GridData.FILL_BOTH);
		        gridtmp.widthHint = 500;

		        folder.setLayoutData(gridtmp);
		        // TabLayout gives every child the whole client area, so the layout data set on the
		        // child below has no effect on its bounds.
		        folder.setLayout(new TabLayout());

		        /*
		        //----------------------------------------------------------
		        // Define the attributes for the item panel.
		        //----------------------------------------------------------
		        */

		        GridLayout tabLayout = new GridLayout();
		        tabLayout.numColumns=1;

		        GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		        textData.widthHint = 500;
		        textData.heightHint = 300;
		        textData.grabExcessHorizontalSpace = true;
		        textData.grabExcessVerticalSpace = true;

		        Composite thing = new Composite(folder, SWT.BORDER);
		        thing.setLayout(tabLayout);
		        thing.setLayoutData(gridtmp);

		        Text text = new Text(thing,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		        text.setLayoutData(textData);
		        // Each line ends with a newline, so the text shows one array entry per row.
		        text.setText(insertLines(fDisplayLines));
		        text.setEditable(false);

		        // show the lines in a fixed-width font
		        Font reqFont = text.getFont();
		        text.setFont(new Font(reqFont.getDevice(), "Courier New", 8, SWT.NORMAL));

		        /*
		         * Create the Accept button which will be our default button. It is
		         * set using a Listener interface that calls the clickAcceptButton method.
		         * It is defined as a class-level item, because it is used in both the
		         * dispose, set-up, and methods that are invoked based on button clicks.
		         */
		        acceptButton = new Button(mainGrp,SWT.PUSH);
		        acceptButton.setText(Messages.getString(
					"EndLineDialogUI_0"));//nls ok
		        acceptButton.addListener(SWT.Selection,acceptbuttonClicked);
		        // Makes Enter press the accept button.
		        shell.setDefaultButton(acceptButton);
		        shell.pack();
		        shell.open();
		        // Local event loop: dispatches events, sleeping when idle, until the shell is
		        // disposed by close or by the accept button.
		        while (!shell.isDisposed())
		        {
		          if (!display.readAndDispatch())
		        	  display.sleep();
		        }
			}
    		});
	}

	/**
	 * Joins the lines with a newline after each one, including the last: {"A","B"} gives "A\nB\n"
	 * and an empty array gives "".
	 */
	String insertLines(String[] lines)
	{
		StringBuffer output = new StringBuffer();

		for(int j=0; j<lines.length; j++)
		{
			output.append(lines[j]+"\n");//nls ok
		}

		return output.toString();

	}

    /**
     * Stacks all children on top of each other, each filling the parent's client area.
     */
    private class TabLayout extends Layout
    {
        protected Point computeSize(Composite cmp, int wHint, int hHint, boolean flush)
        {
            // When both hints are given they are returned unchanged.
            if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
            {
                return new Point(wHint, hHint);
            }
            Control[] children = cmp.getChildren();
            int maxWidth = 0;
            int maxHeight = 0;

            for (Control element : children)
            {
                Point pt = element.computeSize(SWT.DEFAULT, SWT.DEFAULT, flush);
                maxWidth = Math.max(maxWidth, pt.x);
                maxHeight = Math.max(maxHeight, pt.y);
            }
            if (wHint != SWT.DEFAULT)maxWidth = wHint;
            if (hHint != SWT.DEFAULT)maxHeight = hHint;
            // The width is never smaller than the height: children measuring 200x300 at most give
            // 300x300.
            if(maxWidth < maxHeight) maxWidth = maxHeight;
            return new Point(maxWidth,maxHeight);
        }
        protected void layout(Composite cmp, boolean flush)
        {
            Rectangle bounds = cmp.getClientArea();
            Control[] children = cmp.getChildren();

            for (int i = 0; i < children.length; i++)
            {
            	children[i].setBounds(bounds);
            }
        }
    }

}
