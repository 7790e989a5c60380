package com.fenrenix.telnet.ui;

import com.fenrenix.telnet.lib.Messages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal SWT prompt that shows a read-only prompt text and a masked reply field, then writes the
 * outcome into a UserPromptData; status true means a reply was taken, done marks the Done path.
 */
public class UserPromptUI {

	// User facing strings (all translatable)
	String Okcmd = Messages.getString("UserPrompt.btnok");
	String Cancelcmd = Messages.getString("UserPrompt.btncancel");
	String Donecmd = Messages.getString("UserPrompt.btndone");

	private UserPromptData UIdata; // what goes in, what comes out

	private Button Donebutton;
	private Font font; // used for widgets
	private Text PromptText;
	private Text Replytxt;
	public Shell shell;
	public static UserPromptUI instance;


	// The constructor only fetches the dialog font; the widgets are built
	// each time the prompt pops up.

	public UserPromptUI() {
		try {
			// When this lookup fails, font stays null and the widgets use the platform default
			// font.
			font = JFaceResources.getFont("org.eclipse.jface.dialogfont"); //$NON-NLS-1$
		} catch (Exception e) {
			// Don't care if we cannot get this; the default is fine.
		}

	}

	private void clickOkButton() {
		// Reply is read from the widget, so it must run before shell.close() disposes the text
		// field.
		UIdata.Reply = Replytxt.getText();
		UIdata.status = true;
		shell.close();

	}

	private void clickCancelButton() {
		// Reply is left as it came in; callers should check status before using it.
		UIdata.status = false;
		shell.close();
	}

	/**
	 * Done with an empty field reports status false but still sets done, so the caller can tell a
	 * plain cancel apart from finishing with no reply.
	 */
	private void clickDoneButton() {
		UIdata.done = true;
		if (Replytxt.getText().length() > 0) {
			UIdata.Reply = Replytxt.getText();
			UIdata.status = true;
		} else {
			UIdata.status = false;
		}
		shell.close();
	}

	//OK button listener
	private Listener OkbuttonClicked = new Listener() {
		public void handleEvent(Event e) {
			clickOkButton();

		}

	};
	//Cancel button listener
	private Listener CancelbuttonClicked = new Listener() {
		public void handleEvent(Event e) {
			clickCancelButton();
		}

	};
	
	//Done button listener
	private Listener DonebuttonClicked = new Listener() {
		public void handleEvent(Event e) {
			clickDoneButton();

		}

	};


	// Pass the data for the popup, blocks until reply is ready.
	public synchronized void createUserPromptUI(
			final UserPromptData promptData, Display display) {
		instance = this;
		UIdata = promptData;

		// syncExec runs the whole dialog, including its event loop, on the UI thread, so this call
		// returns only after the shell is disposed and UIdata holds the result.
		display.syncExec(new Runnable() {
			public void run() {
				int style;

				shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
				shell.setFont(font);
				shell.setSize(470, 365);
				// Title must be non-null; an empty title falls back to the translated default.
				if (promptData.Title.length() == 0) {
					shell.setText(Messages.getString("UserPrompt.5")); //$NON-NLS-1$
				} else {
					shell.setText(promptData.Title);
				}
				// We imitate a panel by using a group
				GridLayout layoutcomposite = new GridLayout();
				layoutcomposite.numColumns = 1;
				shell.setLayout(layoutcomposite);

				GridLayout panelgrouplayout = new GridLayout();
				panelgrouplayout.numColumns = 1;
				style = GridData.HORIZONTAL_ALIGN_FILL;
				GridData gdfill = new GridData(style);
				gdfill.grabExcessHorizontalSpace = true;
				Group panelCmd = new Group(shell, SWT.NULL);
				panelCmd.setLayout(panelgrouplayout);
				panelCmd.setLayoutData(gdfill);
				GridData gd1 = (GridData) panelCmd.getLayoutData();
				gd1.horizontalSpan = 1;

				PromptText = new Text(panelCmd, SWT.MULTI | SWT.BORDER
						| SWT.H_SCROLL | SWT.V_SCROLL);
				//makes the text area background the same as the shell background
				PromptText.setEditable(false);
				PromptText.setBackground(shell.getBackground());
				PromptText.setFont(font);
				PromptText.setSelection(1, 10);
				PromptText.showSelection();
				// Prompt must be non-null, as setText is handed it directly.
				PromptText.setText(promptData.Prompt);
				style = GridData.HORIZONTAL_ALIGN_FILL;
				GridData gdfillpromptText = new GridData(style);

				gdfillpromptText.grabExcessHorizontalSpace = true;
				gdfillpromptText.heightHint = 200;
				gdfillpromptText.widthHint = 460;
				PromptText.setLayoutData(gdfillpromptText);
				// The reply field is always masked; the echo flag read below is not applied to it.
				style = SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
				Replytxt = new Text(panelCmd, style);
				Replytxt.setFont(font);
				Replytxt.setFocus();
				style = GridData.HORIZONTAL_ALIGN_FILL;
				GridData gdfill2 = new GridData(style);
				gdfill2.grabExcessHorizontalSpace = true;
				Replytxt.setLayoutData(gdfill2);
				boolean echo = promptData.echo;
				Replytxt.addKeyListener(new KeyListener() {
					public void keyPressed(KeyEvent e) {
					}

					public void keyReleased(KeyEvent e) {
						switch (e.keyCode) {
						// Esc cancels in the same way as the Cancel button, from inside the reply
						// field.
						case SWT.ESC:
							clickCancelButton();
							break;
						}
					}

				});

				Composite compositebuttons = new Composite(shell, SWT.NONE);

				GridLayout layoutgrid = new GridLayout();
				if (promptData.donebutton) {
					// One extra equal-width column when a Done button is requested, so the buttons
					// share the row evenly.
					layoutgrid.numColumns = 3;
				} else {
					layoutgrid.numColumns = 2;
				}
				layoutgrid.makeColumnsEqualWidth = true;
				compositebuttons.setLayout(layoutgrid);
				GridData GridDatadone = new GridData();
				GridDatadone.horizontalAlignment = GridData.CENTER;
				if (promptData.donebutton) {
					GridDatadone.horizontalSpan = 3;
				} else {
					GridDatadone.horizontalSpan = 2;
				}
				compositebuttons.setLayoutData(GridDatadone);
				GridData gd2 = (GridData) compositebuttons.getLayoutData();
				if (promptData.donebutton) {
					gd2.horizontalSpan = 3;
				} else {
					gd2.horizontalSpan = 2;
				}

				Button okbutton = new Button(compositebuttons, SWT.PUSH);
				okbutton.setFont(font);
				okbutton.setText(Okcmd);

				shell.setDefaultButton(okbutton);

				style = GridData.HORIZONTAL_ALIGN_FILL;
				GridData gdgrabOk = new GridData(style);
				gdgrabOk.grabExcessHorizontalSpace = true;
				okbutton.setLayoutData(gdgrabOk);
				okbutton.addListener(SWT.Selection, OkbuttonClicked);

				Button cancelbutton = new Button(compositebuttons, SWT.PUSH);
				cancelbutton.setFont(font);
				cancelbutton.setText(Cancelcmd);
				style = GridData.HORIZONTAL_ALIGN_FILL;
				GridData gdgrabCancel = new GridData(style);
				gdgrabCancel.grabExcessHorizontalSpace = true;
				cancelbutton.setLayoutData(gdgrabCancel);
				cancelbutton.addListener(SWT.Selection, CancelbuttonClicked);
				if (promptData.donebutton)

				{
					Donebutton = new Button(compositebuttons, SWT.PUSH);
					Donebutton.setFont(font);
					Donebutton.setText(Donecmd);
					style = GridData.HORIZONTAL_ALIGN_FILL;
					GridData gdgrabDone = new GridData(style);
					gdgrabDone.grabExcessHorizontalSpace = true;
					Donebutton.setLayoutData(gdgrabDone);
					Donebutton.addListener(SWT.Selection, DonebuttonClicked);
				}

				// Make sure if user presses Enter without otherwise selecting a
				// button, that will add text, just as CR did on 3270 screen
				shell.setDefaultButton(okbutton);
				shell.pack();
				shell.open();

				// Nested event loop: keeps dispatching events until one of the button handlers or
				// the close box disposes the shell.
				while (!shell.isDisposed())
					if (!display.readAndDispatch()) {
						display.sleep();
					}

			}

		});

		// Cleared only after the dialog has closed, so instance is non-null exactly while a prompt
		// is showing.
		instance = null;

	}

	// Provide screen reading module with reply data if needed.
	public void stuffReply(final String temptext, final boolean done) {

		// Another thread is blocked waiting on the response to the popup,
		// so the work is handed to the UI thread with a SyncExec, which
		// blocks until the UI thread has run it.

		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					// Text with done false submits it as OK, null with done false cancels, and
					// done true goes through the Done path whatever the text.
					if (temptext != null && done == false) {
						// Filling the reply field before clickOkButton matters, since the OK
						// handler reads the reply from the widget rather than from temptext.
						Replytxt.setText(temptext);
						Replytxt.redraw();
						clickOkButton();
					} else if (temptext == null && done == false) {
						clickCancelButton();
					} else if (done == true) {
						clickDoneButton();
					}
				} catch (Exception e) {
					// Failures here are only printed; one possible cause is calling this with no
					// prompt open, since the widgets and shell are created per prompt.
					System.out.println(e);
				}
			}
		});
	}

}
