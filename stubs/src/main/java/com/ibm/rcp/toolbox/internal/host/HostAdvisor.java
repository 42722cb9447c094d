/*
 * Stand-in for the toolbox host's workbench advisor (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.host;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * One window on the toolbox perspective, with a perspective bar to switch back to it; the views
 * and their state are saved at exit and restored at start.
 */
public class HostAdvisor extends WorkbenchAdvisor {
	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		configurer.setSaveAndRestore(true);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return HostPerspective.ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public void preWindowOpen() {
				configurer.setInitialSize(new Point(1200, 800));
				configurer.setShowPerspectiveBar(true);
				configurer.setTitle("Toolbox"); //$NON-NLS-1$
			}
		};
	}
}
