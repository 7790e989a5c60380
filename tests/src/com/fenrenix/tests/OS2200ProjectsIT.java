/*
 * Integration tests that start a local OS2200Host over a temp directory holding an accounts file
 * and a share tree with one COBOL source, then drive the plug-in code against it. startHost builds
 * that tree once for the class. account creates HostAccount and LoginAccount pairs that point at
 * the class host's port, and registers them in the static account lists so workbench code can find
 * them by name. All tests share the class host and those lists, and stopHost removes every entry
 * whose name starts with "projectsit" so later test classes do not see them.
 */
package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.ui.listeners.ConnectionStatusChecker;
import com.fenrenix.tde.ui.views.HostManagerViewModel;
import com.fenrenix.tde.ui.wizards.OS2200ProjectImportWizard;
import com.fenrenix.tde.ui.wizards.OS2200ProjectsImportWizardPage;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Property;
import com.fenrenix.telnet.lib.hostaccount.Protocol;
import com.fenrenix.telnet.ui.UserPromptUI;

import os2200host.OS2200Host;

/** OS 2200 projects on the stand-in host's share: import, share connect through "net use", host status. */
class OS2200ProjectsIT {
	/**
	 * Temp root shared by all tests: the accounts file, the share tree the host serves, and the
	 * import tree the wizard reads.
	 */
	static Path dir;
	static OS2200Host host;

	@BeforeAll
	static void startHost() throws Exception {
		// the net and ping stand-ins the code runs find the host where run.sh's environment says
		String home = System.getenv("OS2200_STANDIN_HOME");
		// Falls back to a folder under the user's home when the variable is unset, so the property
		// is never set to null.
		System.setProperty("os2200.standin.home", home != null ? home : System.getProperty("user.home") + "/.os2200standin");
		dir = Files.createTempDirectory("projectsit");
		// The wrong-password test depends on its CIFS password differing from the password on this
		// account line.
		Files.writeString(dir.resolve("accounts"), "ALICE/secret\n");
		// The share root is passed to the host below, and the tests reach this folder as
		// \\projectsit\os2200\DEMO\SRC.
		Path src = Files.createDirectories(dir.resolve("share/os2200/DEMO/SRC"));
		Files.writeString(src.resolve("HELLO.COB"), "       IDENTIFICATION DIVISION.\n       PROGRAM-ID. HELLO.\n");
		host = hostNamed("projectsit");
	}

	@AfterAll
	static void stopHost() {
		host.stop();
		// The elements need casts to be read by name; the prefix also removes the projectsit2
		// entries the status test adds.
		LoginAccount._loginaccounts.removeIf(la -> ((LoginAccount) la).getName().startsWith("projectsit"));
		HostAccount._hostaccounts.removeIf(ha -> ((HostAccount) ha).getConnectionName().startsWith("projectsit"));
	}

	private static OS2200Host hostNamed(String name) throws Exception {
		// Built with port 0; account later reads the host's port through port() to fill in the
		// Protocol.
		OS2200Host h = new OS2200Host(0, dir.resolve("accounts"), dir.resolve("share")).hostName(name);
		h.start();
		return h;
	}

	/** A connection to the named stand-in host; registered, it is known to the workbench as the connection dialogs leave it. */
	private static HostAccount account(String name, String cifsPassword, boolean register) {
		HostAccount ha = new HostAccount();
		ha.setHostId(name);
		ha.setUserId("alice");
		ha.setPassword("secret");
		ha.setCifsHostId(name);
		ha.setCifsUserId("alice");
		ha.setCifsPassword(cifsPassword);
		ha.setConnectionName(name);
		LoginAccount la = new LoginAccount();
		la.setHostAccount(ha);
		la.setName(name);
		Protocol p = new Protocol();
		p.setProperty(Property.Port, Integer.toString(host.port()));
		la.addProtocol(p);
		// Registers only when no login account of that name exists yet, so repeated calls across
		// tests keep the first pair and leave a later ha unregistered.
		if (register && LoginAccount.getLoginAccount(name) == null) {
			LoginAccount._loginaccounts.add(la);
			HostAccount._hostaccounts.add(ha);
		}
		// When registering, returns the HostAccount already in the list, which may be an earlier
		// instance than ha; the status lookup compares by identity, so it needs that one.
		// Unregistered calls, like the wrong-password one, get the fresh ha with its own CIFS
		// password.
		return LoginAccount.getLoginAccount(name) != null && register ? LoginAccount.getLoginAccount(name).getHostAccount() : ha;
	}

	/** The share is connected through the net stand-in; a wrong password asks again, and cancelling gives up. */
	@Test
	void connectsShareAndAsksAgainOnWrongPassword() throws Exception {
		HostAccount ha = account("projectsit", "secret", true);
		// The result is 0 here, while the cancelled attempt below ends in -1.
		assertEquals(0, OS2200FileInterface.connectCifs(ha, "os2200", false));
		// The file becomes visible through the local path of its UNC name once the share is
		// connected.
		assertTrue(new File(UncPath.toLocal("\\\\projectsit\\os2200\\DEMO\\SRC\\HELLO.COB")).isFile());
		assertTrue(OS2200FileInterface.isCifsConnected(ha));

		HostAccount wrong = account("projectsit", "wrong", false);
		// Runs on another thread, because the wrong password brings up a prompt that keeps
		// connectCifs waiting until it is answered.
		CompletableFuture<Long> connect = CompletableFuture.supplyAsync(() -> OS2200FileInterface.connectCifs(wrong, "os2200", false));
		// Polls up to 100 times at 100 ms each, about 10 s, for the prompt to appear.
		for (int i = 0; i < 100 && UserPromptUI.instance == null; i++)
			Thread.sleep(100);
		assertNotNull(UserPromptUI.instance, "no password prompt");
		// A null reply is the cancel that the next assertion expects to end the connect with -1.
		UserPromptUI.instance.stuffReply(null, false);
		assertEquals(-1L, connect.get(30, TimeUnit.SECONDS));
	}

	/** The import wizard creates the project with the workspace's auto-build off, and the project's files come down from the share. */
	@Test
	void importDownloadsTheShareFiles() throws Exception {
		account("projectsit", "secret", true);
		// Turns auto-build on first, so the later assertion shows that the import switched it off.
		OS2200BuildIT.autoBuild(true); // Eclipse's default
		// The local folder that holds the share folder's files, derived from the folder's UNC
		// path; the link and the content check both use it.
		Path cache = Paths.get(TDECoreUtilities.getFullProjectpath(new org.eclipse.core.runtime.Path("\\\\projectsit\\os2200\\DEMO\\SRC")).toOSString());
		Path project = Files.createDirectories(dir.resolve("import/DEMO/.settings"));
		// The .project links HELLO.COB to a path in that folder, so the downloaded content lands
		// where the link points.
		Files.writeString(project.resolveSibling(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>DEMO</name>"
				+ "<natures><nature>com.fenrenix.tde.core.OS2200</nature></natures><linkedResources><link><name>HELLO.COB</name>"
				+ "<type>1</type><location>" + cache.resolve("HELLO.COB") + "</location></link></linkedResources></projectDescription>\n");
		// These preferences tie the project to the projectsit connection and the DEMO*SRC work
		// file.
		Files.writeString(project.resolve("org.eclipse.core.resources.prefs"),
				"eclipse.preferences.version=1\nhostID/<project>=projectsit\nworkFile/<project>=DEMO*SRC.\n");
		UI.ui(() -> {
			UI.page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.fenrenix.tde.OS2200Perspective"));
			OS2200ProjectImportWizard wizard = new OS2200ProjectImportWizard(dir.resolve("import").toString());
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(UI.page().getWorkbenchWindow().getShell(), wizard);
			dialog.create();
			OS2200ProjectsImportWizardPage page = (OS2200ProjectsImportWizardPage) wizard.getPages()[0];
			// Scans the import folder and checks every project it finds, here only DEMO, as a user
			// would before pressing Finish.
			page.updateProjectsList(dir.resolve("import").toString());
			page.getProjectsList().setCheckedElements(page.getProjectRecords());
			assertTrue(wizard.performFinish());
			return dialog.close();
		});
		assertFalse(ResourcesPlugin.getWorkspace().isAutoBuilding()); // no OS 2200 build on every change
		IProject demo = ResourcesPlugin.getWorkspace().getRoot().getProject("DEMO");
		IFile hello = demo.getFile("HELLO.COB");
		// The download runs after performFinish returns, so this waits up to 150 × 200 ms = 30 s
		// for the zero-size flag to read "False"; the assertions below run even if the wait times
		// out.
		for (int i = 0; i < 150 && !"False".equals(hello.getPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE)); i++)
			Thread.sleep(200);
		assertEquals(Files.readString(dir.resolve("share/os2200/DEMO/SRC/HELLO.COB")), Files.readString(cache.resolve("HELLO.COB")));
		assertEquals("True", hello.getPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE));
	}

	/** The host status check finds a connected host up while it runs, and down once it stops. */
	@Test
	void statusCheckSeesTheHostComeAndGo() throws Exception {
		// Uses a second host so that stopping it leaves the class host running for the other
		// tests.
		OS2200Host second = hostNamed("projectsit2");
		HostAccount ha = account("projectsit2", "secret", true);
		try {
			assertEquals(0, OS2200FileInterface.connectCifs(ha, "os2200", false));
			assertTrue(status(ha));
		} finally {
			// Stopped in finally so the host does not outlive a failed assertion; the down check
			// runs only after it stops.
			second.stop();
		}
		assertFalse(status(ha));
	}

	/**
	 * Matches by identity with the registered HostAccount, which is why account returns the
	 * instance already in the list; throws when the checker reports no entry for it.
	 */
	private static boolean status(HostAccount ha) {
		for (HostManagerViewModel m : ConnectionStatusChecker.getInstance().getHostStatus())
			if (m.getHostAccount() == ha)
				return m.isConnected();
		throw new AssertionError("no status for " + ha.getConnectionName());
	}
}
