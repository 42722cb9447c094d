/*
 * Stand-in for the toolbox host's builder wizard pages (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.wizards.pages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A page with a title only: the stand-in host's builder pages offer no options.
 */
class PlainPage extends WizardPage {
	PlainPage(String name, String title) {
		super(name, title, null);
	}

	@Override
	public void createControl(Composite parent) {
		setControl(new Composite(parent, SWT.NONE));
	}
}
