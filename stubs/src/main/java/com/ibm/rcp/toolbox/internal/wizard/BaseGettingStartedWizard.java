/*
 * Stand-in for the toolbox host's getting-started wizard (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.wizard;

import com.ibm.rcp.toolbox.wizards.BaseBuilderWizard;

/**
 * A one-page wizard whose Next leads into a builder wizard.
 */
public abstract class BaseGettingStartedWizard extends BaseBuilderWizard {
	public BaseGettingStartedWizard() {
		setForcePreviousAndNextButtons(true);
	}

	protected abstract String getUrlToLaunch();
}
