package com.fenrenix.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.UISynchronizer;
import org.eclipse.ui.internal.Workbench;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.fenrenix.os2200.i18nSupport.Messages;

/**
 * Started with the framework (run.sh test): accepts the licence dialog the way a user does when it shows, waits for
 * the workbench, runs the JUnit 5 classes named *IT of this bundle, prints "N passed, N failed", closes the workbench
 * and exits the JVM with 0 when all passed.
 */
public class WorkbenchRunner implements BundleActivator {
	/** The licence text the dialog showed, and whether the acceptance file existed when it showed. */
	public static volatile String licenceShown;
	/**
	 * Set on the UI thread and read by the tests, hence volatile.
	 */
	public static volatile boolean acceptedBeforeDialog;

	private static Thread uiThread;
	private static BundleContext context;

	@Override
	public void start(BundleContext bundleContext) {
		context = bundleContext;
		// the workbench runs on the launcher's main thread
		uiThread = Thread.getAllStackTraces().keySet().stream().filter(t -> "main".equals(t.getName())).findFirst() //$NON-NLS-1$
				.orElseThrow();
		// A daemon thread, so a licence dialog that never shows cannot keep the JVM alive.
		Thread licence = new Thread(WorkbenchRunner::acceptLicence, "licence-acceptor");
		licence.setDaemon(true);
		licence.start();
		new Thread(WorkbenchRunner::runAndExit, "junit-runner").start();
	}

	@Override
	public void stop(BundleContext bundleContext) {
	}

	/** Presses the licence dialog's accept button once it shows, as a user does. */
	private static void acceptLicence() {
		// the dialog may show while the workbench starts, when the UI thread defers other threads' runnables to the end of the start
		UISynchronizer.overrideThread.set(Boolean.TRUE);
		// Tries every 500 ms until a runnable on the UI thread sets licenceShown.
		while (licenceShown == null) {
			try {
				String title = Messages.getString("LicensePlugin.licenseDialogTitle"); //$NON-NLS-1$
				String accept = Messages.getString("LicenseDialog.0"); //$NON-NLS-1$
				Display display = Display.findDisplay(uiThread);
				display.asyncExec(() -> {
					for (Shell shell : display.getShells()) {
						Button button = find(shell, Button.class, accept);
						// licenceShown is checked again on the UI thread because runnables from
						// earlier rounds may still be queued, and they must not press a second
						// time.
						if (licenceShown == null && shell.isVisible() && title.equals(shell.getText()) && button != null) {
							// This is read before the button is pressed, since accepting the
							// licence is what writes the file.
							acceptedBeforeDialog = licenceFlag().exists();
							Text text = find(shell, Text.class, null);
							licenceShown = text == null ? "" : text.getText();
							button.notifyListeners(SWT.Selection, new Event());
						}
					}
				});
			} catch (RuntimeException | LinkageError notYet) { // no display or messages yet, or one still being built
			}
			sleep(500);
		}
	}

	/** The file the licence plug-in writes into the configuration area when the licence is accepted. */
	public static File licenceFlag() {
		return new File(Platform.getConfigurationLocation().getURL().getFile() + "/com.fenrenix.tde.license", //$NON-NLS-1$
				"fenrenix_ca_license_ok.txt"); //$NON-NLS-1$
	}

	static <T extends Control> T find(Control control, Class<T> type, String text) {
		if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
			return type.cast(control);
		}
		if (control instanceof org.eclipse.swt.widgets.Composite composite) {
			for (Control child : composite.getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void runAndExit() {
		// Stays 1 when the run throws, so a runner error exits with failure.
		int status = 1;
		try {
			status = runTests();
		} catch (Throwable t) {
			System.out.println("[junit] runner error: " + t); //$NON-NLS-1$
			t.printStackTrace();
		}
		// A failure to close the workbench is printed, and the JVM still exits with the test
		// status.
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			workbench.getDisplay().syncExec(workbench::close);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(status);
	}

	private static int runTests() throws Exception {
		while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()
				|| PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
			sleep(100);
		}
		// the plug-ins' start-up hooks finish first: they connect the open projects and close those without a connection
		// (the UI thread schedules them once the window is up: a round trip to it lets that happen first)
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> { });
		Job.getJobManager().join(Workbench.EARLY_STARTUP_FAMILY, null);
		closeDialogsLeftOpen(PlatformUI.getWorkbench().getDisplay());
		List<DiscoverySelector> selectors = new ArrayList<>();
		Enumeration<URL> entries = context.getBundle().findEntries("/", "*IT.class", true); //$NON-NLS-1$ //$NON-NLS-2$
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String only = System.getenv("TEST_ONLY"); //$NON-NLS-1$ a class name to run alone
			// Drops the leading "/" and the ".class" suffix, so "/com/fenrenix/tests/FooIT.class"
			// becomes "com.fenrenix.tests.FooIT".
			String name = path.substring(1, path.length() - 6).replace('/', '.');
			// This is a suffix match, so TEST_ONLY=FooIT selects any class whose name ends in
			// FooIT.
			if (only == null || name.endsWith(only)) {
				selectors.add(selectClass(context.getBundle().loadClass(name)));
			}
		}
		// The engine is registered explicitly: ServiceLoader cannot see junit-jupiter-engine's META-INF/services.
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
				.enableTestEngineAutoRegistration(false).addTestEngines(new JupiterTestEngine()).build());
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		TestExecutionListener log = new TestExecutionListener() {
			@Override
			public void executionFinished(TestIdentifier id, TestExecutionResult result) {
				// Prints every test, plus any container that did not succeed, such as a class
				// whose setup failed.
				if (id.isTest() || result.getStatus() != TestExecutionResult.Status.SUCCESSFUL) {
					System.out.println("[junit] " + result.getStatus() + " " + id.getDisplayName()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		};
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors)
				// a test stuck behind a dialog fails after its time and the run goes on
				.configurationParameter("junit.jupiter.execution.timeout.testable.method.default", "4 m") //$NON-NLS-1$ //$NON-NLS-2$
				.configurationParameter("junit.jupiter.execution.timeout.thread.mode.default", "SEPARATE_THREAD") //$NON-NLS-1$ //$NON-NLS-2$
				// the same order on every checkout, whatever order the bundle lists its classes in
				.configurationParameter("junit.jupiter.testclass.order.default", "org.junit.jupiter.api.ClassOrderer$ClassName").build(), summary, log);
		TestExecutionSummary s = summary.getSummary();
		if (s.getTotalFailureCount() > 0) {
			// Prints at most 15 stack trace lines per failure.
			s.printFailuresTo(new PrintWriter(System.out, true), 15);
		}
		System.out.println(s.getTestsSucceededCount() + " passed, " + s.getTotalFailureCount() + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
		// A run where no test passed, including one where no class was found, also exits with 1.
		return s.getTotalFailureCount() == 0 && s.getTestsSucceededCount() > 0 ? 0 : 1;
	}

	/** A dialog still open a minute later (one that no test answers) is closed, so the tests behind it go on. */
	private static void closeDialogsLeftOpen(Display display) {
		// Touched only inside runnables on the UI thread.
		Set<Shell> seen = new HashSet<>();
		Thread watch = new Thread(() -> {
			while (!display.isDisposed()) {
				sleep(60000);
				// add returns false on the second sighting of a shell, so a dialog is closed after
				// it has been open between one and two minutes.
				display.asyncExec(() -> List.of(display.getShells()).stream().filter(sh -> sh.getData() instanceof Dialog && !seen.add(sh))
						.forEach(sh -> {
							System.out.println("[junit] closing a dialog left open: " + sh.getData().getClass().getName() + " " + sh.getText() + texts(sh)); //$NON-NLS-1$ //$NON-NLS-2$
							((Dialog) sh.getData()).close();
						}));
			}
		});
		watch.setDaemon(true);
		watch.start();
	}

	private static String texts(Control control) {
		// Collects every label's text, depth first, each preceded by " | ", for the log line.
		String text = control instanceof org.eclipse.swt.widgets.Label label ? " | " + label.getText() : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (control instanceof org.eclipse.swt.widgets.Composite composite)
			for (Control child : composite.getChildren())
				text += texts(child);
		return text;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The sleep ends early and the interrupt status is kept set.
			Thread.currentThread().interrupt();
		}
	}
}
