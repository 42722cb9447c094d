/*
 * Stand-in for the toolbox host's share page (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.wizards.pages;

public class ShareWidgetWizardPage extends PlainPage {
	public ShareWidgetWizardPage() {
		super("ShareWidgetWizardPage", "Share"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
