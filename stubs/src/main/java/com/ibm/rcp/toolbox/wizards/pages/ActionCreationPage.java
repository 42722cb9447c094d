/*
 * Stand-in for the toolbox host's action creation page (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.wizards.pages;

public class ActionCreationPage extends PlainPage {
	public ActionCreationPage() {
		super("ActionCreationPage", "Actions"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
