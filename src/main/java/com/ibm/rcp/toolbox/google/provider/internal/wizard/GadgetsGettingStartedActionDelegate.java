/*
 * Returns a new getting-started gadget wizard each time the base delegate asks for one.
 */
package com.ibm.rcp.toolbox.google.provider.internal.wizard;

import com.ibm.rcp.toolbox.internal.wizard.WizardLaunchingActionDelegate;

import org.eclipse.jface.wizard.IWizard;

public class GadgetsGettingStartedActionDelegate extends WizardLaunchingActionDelegate
{
	protected IWizard getWizard()
	{
		return new GadgetGettingStartedWizard();
	}
}
