/*
 * Builds and runs a modal dialog that shows an X.509 certificate with Accept and Deny buttons,
 * recording the choice in a shared data object. createCertDialogUI does all widget work inside
 * Display.syncExec and pumps events until the shell is disposed, so the calling thread blocks
 * until the dialog closes. The button listeners write accept into the static UIData and close the
 * shell; closing through the window's close box leaves accept unchanged. Three tabs (description,
 * certificate text split at commas, and help) share one TabFolder, whose TabLayout stretches each
 * page over the folder's client area.
 */
package com.fenrenix.telnet.ui;

import com.fenrenix.telnet.lib.Messages;

import java.security.cert.X509Certificate;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class CertDialogUI {
	private Font font;
	Button acceptButton;
	Button denyButton;
	/**
	 * Static so the button listeners can reach it; each call to createCertDialogUI replaces it for
	 * every instance.
	 */
	private static CertDialogData UIData;
	Shell shell;
	private CertDialogUI instance;

	public CertDialogUI() {
		try {
			// If the lookup throws, font stays null.
			font = JFaceResources.getFont("org.eclipse.jface.dialogfont"); //$NON-NLS-1$
		} catch (Exception exc) {
		}
	}

	private void clickAcceptButton() {
		// The choice is recorded before close, and closing disposes the shell, which ends the
		// event loop in run.
		UIData.accept = true;
		shell.close();
	}

	private void clickDenyButton() {
		UIData.accept = false;
		shell.close();
	}

	private Listener acceptbuttonClicked = new Listener() {
		public void handleEvent(Event e) {
			clickAcceptButton();
		}
	};

	private Listener denybuttonClicked = new Listener() {
		public void handleEvent(Event e) {
			clickDenyButton();
		}
	};

	public synchronized void createCertDialogUI(CertDialogData theirData) {
		instance = this;
		UIData = theirData;
		final CertDialogData data = theirData;
		final Display display = Display.getDefault();
		// syncExec runs the block on the UI thread and blocks the caller until run returns, which
		// happens only after the shell is disposed.
		display.syncExec(new Runnable() {

			@Override
			public void run() {
				// APPLICATION_MODAL blocks input to the application's other windows while the
				// dialog is open.
				int Style = SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE;
				shell = new Shell(display, Style);
				shell.setFont(font);
				shell.setText(Messages.getString("CertDialogUI_0")); //$NON-NLS-1$
				GridLayout layout = new GridLayout();
				layout.numColumns = 1;
				shell.setLayout(layout);

				GridLayout layout2 = new GridLayout();
				layout2.numColumns = 1;

				GridData dd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
				dd.widthHint = 500;
				dd.grabExcessHorizontalSpace = true;

				Group g = new Group(shell, SWT.NONE);
				g.setLayout(layout2);
				g.setLayoutData(dd);
				// Help requested on the group switches the folder to the help tab.
				g.addHelpListener(helpListen);

				folder = new TabFolder(g, 2064);
				GridData tabLData = new GridData(GridData.FILL_HORIZONTAL);
				tabLData.widthHint = 500;
				folder.setLayoutData(tabLData);
				folder.setLayout(new TabLayout());

				mainTab = new TabItem(folder, SWT.NONE);
				certTab = new TabItem(folder, SWT.NONE);

				// main tab:
				mainTab.setText(Messages.getString("CertDialogUI_1"));
				// Each page composite is created as a child of the folder so it can be set as a
				// tab's control.
				Composite cgrp = new Composite(mainTab.getParent(), SWT.BORDER);
				GridLayout cgl = new GridLayout();
				cgl.numColumns = 1;
				cgrp.setLayout(cgl);

				GridData cgd = new GridData(SWT.FILL, SWT.FILL,
						true, true);
				cgd.widthHint = 500;
				cgrp.setLayoutData(cgd);
				mainTab.setControl(cgrp);

				Label label2 = new Label(cgrp, 272);
				String s = 
						Messages.getString("CertDialogUI_2") + Messages.getString("CertDialogUI_3") + Messages.getString("CertDialogUI_4") + Messages.getString("CertDialogUI_5");
				label2.setText(s); //$NON-NLS-1$


				certTab.setText(Messages.getString("CertDialogUI_6"));
				Composite cgrp1 = new Composite(certTab.getParent(),
						SWT.BORDER);
				cgrp1.setLayout(cgl);
				cgrp1.setLayoutData(tabLData);
				certTab.setControl(cgrp1);

				X509Certificate cert = data.x509Cert;
				Text certtext = new Text(cgrp1, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
				GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true);
				gd2.widthHint = 500;
				gd2.heightHint = 500;
				certtext.setLayoutData(gd2);
				String certstring = cert.toString();
				// The certificate's string form is shown one comma-separated piece per line in a
				// read-only fixed-width text.
				String sn = insertLines(certstring);
				certtext.setText(sn); //$NON-NLS-1$
				certtext.setEditable(false);
				Font f = certtext.getFont();
				Font innerfont = new Font(f.getDevice(), "Courier New", 8, SWT.NORMAL);
				certtext.setFont(innerfont);

				
				String st1 = "     "
						+ Messages.getString("CertHelp1");
				String st2 = st1 + "\n     "
						+ Messages.getString("CertHelp2");
				String text = st2 + "\n     "
						+ Messages.getString("CertHelp3");

				// The help tab is created after the listener was attached, but before the shell
				// opens, so helpTab is set by the time help can be requested.
				helpTab = new TabItem(folder, SWT.NONE);
				helpTab.setText("Help");
				cgrp1 = new Composite(helpTab.getParent(), SWT.NONE);
				cgrp1.setLayout(cgl);
				cgrp1.setLayoutData(tabLData);
				helpTab.setControl(cgrp1);

				Text helpView = new Text(cgrp1, SWT.MULTI | SWT.WRAP);
				helpView.setEditable(false);
				helpView.setLayoutData(gd2);
				helpView.setText(text);

				acceptButton = new Button(g, SWT.PUSH);
				acceptButton.setText(Messages.getString("CertDialogUI_7")); //$NON-NLS-1$
				acceptButton.addListener(SWT.Selection, acceptbuttonClicked);

				denyButton = new Button(g, SWT.PUSH);
				denyButton.setText(Messages.getString("CertDialogUI_8")); //$NON-NLS-1$
				denyButton.addListener(SWT.Selection, denybuttonClicked);

				// Pressing Enter triggers Accept.
				shell.setDefaultButton(acceptButton);
				shell.pack();
				
				shell.open();
				// Keeps run, and with it syncExec, busy until the shell closes by a button or by
				// the close box.
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
			}

			private TabFolder folder;
			private TabItem mainTab, certTab;
			private TabItem helpTab;

			private HelpListener helpListen = new HelpListener() {
				public void helpRequested(HelpEvent e) {
					folder.setSelection(helpTab);
				}
			};
		});

	}

	


	/**
	 * Gives every tab page the folder's full client area, so the selected page fills the folder.
	 */
	private class TabLayout extends Layout {
		protected Point computeSize(Composite composite, int wHint,
				int hHint, boolean flushCache) {
			// When both hints are given, they are returned as they are.
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
				return new Point(wHint, hHint);
			}
			int x = 0;
			int y = 0;
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				Control child = children[i];
				Point p = child.computeSize(SWT.DEFAULT, SWT.DEFAULT,
						flushCache);
				x = Math.max(x, p.x);
				y = Math.max(y, p.y);
			}
			if (wHint != SWT.DEFAULT) {
				x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				y = hHint;
			}
			// Width is raised to at least the height; children up to 400 wide and 500 tall give
			// 500 by 500.
			x = (x >= y) ? x : y;
			return new Point(x, y);
		}

		protected void layout(Composite composite, boolean flushCache) {
			Rectangle rect = composite.getClientArea();
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				// Every page gets the same bounds; the folder shows only the selected one.
				children[i].setBounds(rect);
			}
		}
	}

	/**
	 * Splits at every comma, including commas inside values, so "CN=a, O=b" becomes "CN=a\n O=b\n"
	 * with the leading space kept and a newline after each piece.
	 */
	String insertLines(String str) {
		String[] strings = str.split(",");
		StringBuffer tempbuffer = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			String temp = strings[i] + "\n";
			tempbuffer.append(temp);
		}
		return tempbuffer.toString();
	}

}
