package com.fenrenix.tests;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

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
		if (error.get() instanceof Error e) {
			throw e;
		} else if (error.get() != null) {
			throw (Exception) error.get();
		}
		return result.get();
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}
}
