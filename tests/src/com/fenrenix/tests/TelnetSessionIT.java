package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenrenix.telnet.accounts.preferencepages.ClientConnectionUI;
import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Property;
import com.fenrenix.telnet.lib.hostaccount.Protocol;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;
import com.fenrenix.telnet.ui.UserPromptUI;

import os2200host.OS2200Host;

/** The telnet library's session API against the host stand-in, and the login script of the new connection dialog. */
class TelnetSessionIT {
	static OS2200Host host;
	static int port;

	@BeforeAll
	static void startHost() throws Exception {
		Path dir = Files.createTempDirectory("telnetit");
		System.setProperty("os2200.standin.home", dir.resolve("home").toString());
		// The account is written in upper case while session signs on as lower-case alice, and
		// signsOnAndRunsCommand expects that sign-on to succeed.
		Files.writeString(dir.resolve("accounts"), "ALICE/secret\n");
		host = new OS2200Host(0, dir.resolve("accounts"), Files.createDirectories(dir.resolve("share")));
		// The port returned by start is the one session puts into the protocol.
		port = host.start();
	}

	@AfterAll
	static void stopHost() {
		host.stop();
	}

	private static ISession session(String password) {
		HostAccount ha = new HostAccount();
		ha.setHostId("127.0.0.1");
		ha.setUserId("alice");
		ha.setPassword(password);
		LoginAccount la = new LoginAccount();
		la.setHostAccount(ha);
		Protocol p = new Protocol();
		p.setProperty(Property.Port, Integer.toString(port));
		la.addProtocol(p);
		return Session.New(la);
	}

	/** Sign-on with the stored password, then a command whose answer comes back through getOutput. */
	@Test
	void signsOnAndRunsCommand() {
		ISession s = session("secret");
		try {
			// On success Login returns an empty string; on a cancelled prompt it returns the
			// Session.19 message instead.
			assertEquals("", s.Login());
			assertTrue(((Session) s).loggedon);
			assertEquals(0, s.SendCommand("@fin\n"));
			assertTrue(s.getOutput().contains("RUN FINISHED"));
		} finally {
			s.Logout();
		}
	}

	/** A refused password brings up the password prompt saying so; cancelling it ends the sign-on. */
	@Test
	void wrongPasswordAsksAgainAndCancelEnds() throws Exception {
		ISession s = session("wrong");
		try {
			// Login runs on a separate thread because it blocks until the password prompt is
			// answered.
			CompletableFuture<String> login = CompletableFuture.supplyAsync(s::Login);
			String refused = Messages.getString("Session.30", "alice");
			// Waits up to about 10 seconds for the static UserPromptUI.instance to be set.
			for (int i = 0; i < 100 && UserPromptUI.instance == null; i++)
				Thread.sleep(100);
			UserPromptUI prompt = UserPromptUI.instance;
			assertTrue(UI.ui(() -> texts(prompt.shell).contains(refused)));
			// A null reply with false cancels the prompt, which makes the blocked Login return.
			prompt.stuffReply(null, false);
			assertEquals(Messages.getString("Session.19"), login.get(30, TimeUnit.SECONDS));
			assertFalse(((Session) s).loggedon);
		} finally {
			s.Logout();
		}
	}

	/** Remove in the new connection dialog takes out the prompt/response pairs picked, also pairs that are not adjacent. */
	@Test
	void connectionDialogRemovesThePickedPairs() throws Exception {
		UI.ui(() -> {
			new ClientConnectionUI(SWT.NONE) {
				// The overridden clickDone does nothing.
				public void clickDone() {
				}
			}.addConnection();
			String title = com.fenrenix.os2200.i18nSupport.Messages.getString("New0S2200Connection.2");
			Shell shell = List.of(Display.getCurrent().getShells()).stream().filter(d -> title.equals(d.getText())).findFirst().get();
			try {
				// The first List found holds the prompts; the responses List is whichever other
				// List is found.
				org.eclipse.swt.widgets.List prompts = UI.find(shell, org.eclipse.swt.widgets.List.class, l -> true);
				org.eclipse.swt.widgets.List responses = UI.find(shell, org.eclipse.swt.widgets.List.class, l -> l != prompts);
				for (String pair : new String[] { "A", "B", "C" }) {
					prompts.add("prompt " + pair);
					responses.add("response " + pair);
				}
				// Picks A and C, rows 0 and 2, which are not adjacent. Only B should remain in
				// both lists, so each removed prompt takes the response at the same index with it.
				prompts.setSelection(new int[] { 0, 2 });
				UI.button(shell, com.fenrenix.os2200.i18nSupport.Messages.getString("LAccount.34")).notifyListeners(SWT.Selection, new Event());
				assertEquals(List.of("prompt B"), List.of(prompts.getItems()));
				assertEquals(List.of("response B"), List.of(responses.getItems()));
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	/**
	 * Joins, depth first, the contents of every Text widget under the composite and skips all
	 * other controls.
	 */
	private static String texts(Composite c) {
		StringBuilder b = new StringBuilder();
		for (Control child : c.getChildren())
			b.append(child instanceof Text t ? t.getText() : child instanceof Composite k ? texts(k) : "");
		return b.toString();
	}
}
