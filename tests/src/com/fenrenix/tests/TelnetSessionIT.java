package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Property;
import com.fenrenix.telnet.lib.hostaccount.Protocol;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;
import com.fenrenix.telnet.ui.UserPromptUI;

import os2200host.OS2200Host;

/** The telnet library's session API against the host stand-in. */
class TelnetSessionIT {
	static OS2200Host host;
	static int port;

	@BeforeAll
	static void startHost() throws Exception {
		Path dir = Files.createTempDirectory("telnetit");
		// A per-run home inside the temporary directory.
		System.setProperty("os2200.standin.home", dir.resolve("home").toString());
		Files.writeString(dir.resolve("accounts"), "ALICE/secret\n");
		// An empty share, since these tests use only the telnet side.
		host = new OS2200Host(0, dir.resolve("accounts"), Files.createDirectories(dir.resolve("share")));
		port = host.start();
	}

	@AfterAll
	static void stopHost() {
		host.stop();
	}

	private static ISession session(String password) {
		HostAccount ha = new HostAccount();
		// The host listens on the loopback address, at the port start() returned.
		ha.setHostId("127.0.0.1");
		ha.setUserId("alice");
		ha.setPassword(password);
		LoginAccount la = new LoginAccount();
		la.setHostAccount(ha);
		Protocol p = new Protocol();
		p.setProperty(Property.Port, Integer.toString(port));
		la.addProtocol(p);
		// A new session on each call; each test logs it out in its finally block.
		return Session.New(la);
	}

	/** Sign-on with the stored password, then a command whose answer comes back through getOutput. */
	@Test
	void signsOnAndRunsCommand() {
		ISession s = session("secret");
		try {
			// Login returns an empty string when sign-on succeeds.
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
			// Run on another thread, because Login blocks until the password prompt is answered.
			CompletableFuture<String> login = CompletableFuture.supplyAsync(s::Login);
			// The refusal text, with the user id filled in, that the prompt must show.
			String refused = Messages.getString("Session.30", "alice");
			for (int i = 0; i < 100 && UserPromptUI.instance == null; i++)
				Thread.sleep(100);
			UserPromptUI prompt = UserPromptUI.instance;
			// The prompt's widgets are read on the UI thread.
			assertTrue(UI.ui(() -> texts(prompt.shell).contains(refused)));
			// A null reply with false cancels, and Login then returns the Session.19 message.
			prompt.stuffReply(null, false);
			assertEquals(Messages.getString("Session.19"), login.get(30, TimeUnit.SECONDS));
			assertFalse(((Session) s).loggedon);
		} finally {
			s.Logout();
		}
	}

	/**
	 * Joins the text of every Text control below c, depth-first, so contains finds the message in
	 * any of them.
	 */
	private static String texts(Composite c) {
		StringBuilder b = new StringBuilder();
		for (Control child : c.getChildren())
			b.append(child instanceof Text t ? t.getText() : child instanceof Composite k ? texts(k) : "");
		return b.toString();
	}
}
