/*
 * Stand-in for the toolbox host's provider wizard node (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.wizards;

import com.ibm.rcp.toolbox.internal.wizard.LazyWizardNode;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A named wizard node of one provider; its wizard is built when first asked for.
 */
public abstract class ProviderWizardNode extends LazyWizardNode {
	private final String name;

	public ProviderWizardNode(String name, String description, IWorkbenchPart part, ISelection selection,
			String providerId) {
		this.name = name;
	}

	protected abstract BaseBuilderWizard createWizard();

	@Override
	public BaseBuilderWizard getWizardLazily() {
		return createWizard();
	}

	public String getName() {
		return name;
	}
}
