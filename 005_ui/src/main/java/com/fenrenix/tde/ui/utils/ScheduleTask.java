package com.fenrenix.tde.ui.utils;

import com.fenrenix.tde.core.OFCSFileValidations;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Clears the OS 2200 File Explorer's local cache of every host on the day of the month the OS 2200
 * preferences name (workspace root property SCHEDULED_TASK_DATE, "1" to "28", default "1").
 */
public class ScheduleTask {
	public static final QualifiedName SCHEDULED_TASK_DATE = new QualifiedName("com.fenrenix.tde.ui", "scheduledTaskDate"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static Timer timer;

	/** Checks now and then once a day; replaces an earlier schedule. */
	public void schedule() {
		synchronized (ScheduleTask.class) {
			if (timer != null)
				timer.cancel();
			// Daemon thread, so the timer does not keep the JVM running.
			timer = new Timer("OS2200 cache clearing", true); //$NON-NLS-1$
			timer.schedule(new TimerTask() {
				// The day the cache was last cleared. This limits clearing to once per day even if
				// the check runs twice that day.
				private int lastDay = -1;

				public void run() {
					try {
						String day = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(SCHEDULED_TASK_DATE);
						int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
						// A missing property counts as day 1. A value that is not a number throws
						// NumberFormatException, which is caught below.
						if (today == lastDay || today != Integer.parseInt(day == null ? "1" : day)) //$NON-NLS-1$
							return;
						lastDay = today;
						for (HostAccount ha : HostAccount.getHostAccounts())
							OFCSFileValidations.getOFCSFileValidationsInstance().clearLocalCache(ha.getCifsHostId());
					} catch (CoreException | RuntimeException e) {
						OS2200CorePlugin.logger.warn(e.getMessage(), e);
					}
				}
			}, 0, DAY);
		}
	}
}
