/*
 * Stand-in for the host's window switcher service (the toolbox is not served anywhere).
 */
package com.ibm.rcp.ui.launcher;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Registered as an OSGi service by the stand-in host. The stand-in has no switcher bar, so icons
 * given to it are not shown.
 */
public class SwitcherService {
	public IWorkbenchWindow getDefaultWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public void setIcon(IWorkbenchWindow window, IPerspectiveDescriptor perspective, Image image) {
	}
}
