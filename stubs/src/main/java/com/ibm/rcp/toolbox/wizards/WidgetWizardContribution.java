/*
 * Stand-in for the toolbox host's wizard contribution interface (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.wizards;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A provider's wizards, registered on the com.ibm.rcp.toolbox.wizardContributions extension point.
 */
public interface WidgetWizardContribution {
	boolean canCreateWidgetFromSelection(IWorkbenchPart part, ISelection selection);

	BaseBuilderWizard getCreateWidgetSidebarWizard(IWorkbenchPart part, ISelection selection);

	ProviderWizardNode[] getCreateWidgetWizardNodes(IWorkbenchPart part, ISelection selection);

	String getTitle();

	String getProviderId();

	int getOrder();

	IWizardNode getGettingStartedWidgetWizardNode();
}
