/*
 * Stand-in for the host's threading monitor (the toolbox is not served anywhere).
 */
package com.ibm.rcp.threading.monitor;

import org.eclipse.swt.widgets.Display;

/**
 * Warns on the error stream when slow work runs on the UI thread.
 */
public class ThreadingViolationMonitor {
	private static final ThreadingViolationMonitor INSTANCE = new ThreadingViolationMonitor();

	public static ThreadingViolationMonitor getInstance() {
		return INSTANCE;
	}

	public void checkUIThreadAccess(boolean networkAccess) {
		if (Display.getCurrent() != null) {
			System.err.println("ThreadingViolationMonitor: " + (networkAccess ? "network" : "slow") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " access on the UI thread"); //$NON-NLS-1$
		}
	}
}
