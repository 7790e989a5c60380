/*
 * Checks that a connection survives a round trip through the two XML files the accounts are saved
 * to. The test builds a host account and its login account, saves both, and checks the plain
 * values are absent from the files. It then clears the in-memory lists and reads everything back
 * through a later lookup.
 */
package com.fenrenix.telnet.lib.hostaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginAccountTest {

	/** A connection saved as the connection dialog saves it comes back whole, with its secrets encrypted on disk. */
	@Test
	void connectionSurvivesSaveAndRestore(@TempDir Path home) throws Exception {
		String oldHome = System.getProperty("user.home");
		// The property is changed before any account is made and put back in the finally block, so
		// code run after this test sees the real home again.
		System.setProperty("user.home", home.toString());
		try {
			HostAccount ha = new HostAccount();
			ha.setHostId("127.0.0.1");
			ha.setUserId("alice");
			ha.setPassword("Secret1");
			ha.setSavePw(true);
			ha.setCifsHostId("127.0.0.1");
			ha.setCifsUserId("alice");
			ha.setCifsPassword("Secret2");
			ha.setCifsSavePw(true);
			ha.setOS2200(false);
			ha.setConnectionName("standin");
			LoginAccount la = new LoginAccount();
			la.setHostAccount(ha);
			la.setName("standin");
			Protocol p = new Protocol();
			p.setProperty(Property.Port, "2323");
			la.addProtocol(p);
			assertEquals("", LoginAccount.Add(la));
			assertEquals("", HostAccount.Add(ha));
			// The login account is put in the list by hand as well, before the two Save calls
			// write the lists out.
			LoginAccount._loginaccounts.add(la);
			HostAccount.Save();
			LoginAccount.Save();

			Path dir = Path.of(HostAccount.PrivateUserPath());
			String files = Files.readString(dir.resolve("HostAccount.xml")) + Files.readString(dir.resolve("LoginAccount.xml"));
			// Neither password nor the user id may appear as plain text in either file.
			assertFalse(files.contains("Secret") || files.contains("alice"), files);

			// Clearing the lists and setting doRestore makes the next lookup read the files again,
			// so the values checked below come from disk and not from the objects built above.
			LoginAccount._loginaccounts.clear();
			LoginAccount.doRestore = true;
			HostAccount._hostaccounts.clear();
			HostAccount.doRestore = true;
			// The account was saved as "standin", so finding it as "STANDIN" requires the lookup
			// to ignore case.
			LoginAccount back = LoginAccount.getLoginAccount("STANDIN");
			HostAccount bha = back.getHostAccount();
			assertEquals("alice", bha.getUserId());
			assertEquals("Secret1", bha.getPassword());
			assertEquals("Secret2", bha.getCifsPassword());
			assertFalse(bha.getOS2200());
			assertEquals("2323", back.getProtocols()[0].getProperty(Property.Port));
			// The restored login account and a lookup by name must share one host account object,
			// and only one host account may be loaded.
			assertSame(bha, HostAccount.getHostAccount("standin"));
			assertEquals(1, HostAccount.getHostAccounts().length);
			assertTrue(bha.getLoginAccounts()[0] == back);
		} finally {
			System.setProperty("user.home", oldHome);
		}
	}
}
