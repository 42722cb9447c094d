/*
 * Builds a perspective that shows only gadget container views and hides the editor area.
 */
package com.ibm.rcp.toolbox.google.provider.internal;

import com.ibm.rcp.toolbox.google.provider.GadgetContainerView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class GoogleGadgetPerspective implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		
		// The ":*" wildcard secondary id lets any number of gadget container view instances share
		// this one placeholder.
		layout.addStandaloneViewPlaceholder(GadgetContainerView.ID + ":*", IPageLayout.RIGHT,
				1.0f, IPageLayout.ID_EDITOR_AREA, false);
		layout.setEditorAreaVisible(false);
	}
}
