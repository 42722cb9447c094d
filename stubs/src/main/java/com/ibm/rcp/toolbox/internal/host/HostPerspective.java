/*
 * Stand-in for the toolbox host's perspective (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The palette on the left, the browser beside it.
 */
public class HostPerspective implements IPerspectiveFactory {
	public static final String ID = "com.ibm.rcp.toolbox.perspective"; //$NON-NLS-1$

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addView(PalleteView.ID, IPageLayout.LEFT, 0.3f, IPageLayout.ID_EDITOR_AREA);
		layout.addPlaceholder(BrowserView.ID, IPageLayout.RIGHT, 0.3f, PalleteView.ID);
	}
}
