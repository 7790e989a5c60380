/*
 * Static helpers for tests that have to touch SWT widgets, which only the display thread may do.
 * ui runs a Callable through syncExec and rethrows on the calling thread whatever it threw. page
 * returns the first window's active page, answer waits for a newly shown dialog, and button and
 * find search the widget tree depth-first.
 */
package com.fenrenix.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Runs test code on the UI thread and carries its result or exception back to the test thread. */
public final class UI {
	private UI() {
	}

	public static <T> T ui(Callable<T> code) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				result.set(code.call());
			} catch (Throwable t) {
				error.set(t);
			}
		});
		// An Error such as a failed assertion is rethrown with its own type, so the test reports
		// the original failure.
		if (error.get() instanceof Error e) {
			throw e;
		} else if (error.get() != null) {
			throw (Exception) error.get();
		}
		return result.get();
	}

	public static IWorkbenchPage page() {
		// Uses only the first workbench window; getActivePage returns null when that window has no
		// active page.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** Answers the next dialog of that type on the UI thread while it shows. */
	public static void answer(Class<? extends Dialog> type, Consumer<Shell> answer) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		List<Shell> before = new ArrayList<>(); // a dialog another test left open is not the next one
		display.syncExec(() -> before.addAll(List.of(display.getShells())));
		// asyncExec returns at once; the runnable reschedules itself every 100 ms with timerExec
		// until a matching shell shows, then calls answer once and stops.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && type.isInstance(shell.getData()) && !before.contains(shell)) {
						answer.accept(shell);
						return;
					}
				display.timerExec(100, this);
			}
		});
	}

	public static Button button(Shell shell, String text) {
		return find(shell, Button.class, b -> text.equals(b.getText()));
	}

	/**
	 * Tests only the descendants of parent, never parent itself, and returns the first match in
	 * depth-first order, or null.
	 */
	public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			T found = child instanceof Composite c ? find(c, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
