/*
 * Stand-in for the toolbox host's wizard launching action (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.wizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * A view action that opens its wizard in a WizardDialogWithBuilderCount.
 */
public abstract class WizardLaunchingActionDelegate implements IViewActionDelegate {
	private IViewPart view;

	protected abstract IWizard getWizard();

	@Override
	public void init(IViewPart view) {
		this.view = view;
	}

	@Override
	public void run(IAction action) {
		new WizardDialogWithBuilderCount(view.getSite().getShell(), getWizard()).open();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
