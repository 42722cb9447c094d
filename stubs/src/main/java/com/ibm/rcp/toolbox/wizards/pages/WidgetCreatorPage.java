/*
 * Stand-in for the toolbox host's widget creator page (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.wizards.pages;

public class WidgetCreatorPage extends PlainPage {
	public static final String DISABLE_DESELECT_PREFS = "disableDeselectPrefs"; //$NON-NLS-1$
	public static final String DISABLE_CREATE_ITEM = "disableCreateItem"; //$NON-NLS-1$
	public static final String CHECK_PREFS_BYDEFAULT = "checkPrefsByDefault"; //$NON-NLS-1$

	public WidgetCreatorPage() {
		super("WidgetCreatorPage", "Widget"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
