/*
 * Stand-in for the toolbox host's lazy wizard node (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.wizard;

import com.ibm.rcp.toolbox.wizards.BaseBuilderWizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

/**
 * A wizard node that builds its wizard when first asked for it.
 */
public abstract class LazyWizardNode implements IWizardNode {
	private IWizard wizard;

	public abstract BaseBuilderWizard getWizardLazily();

	@Override
	public IWizard getWizard() {
		if (wizard == null) {
			wizard = getWizardLazily();
		}
		return wizard;
	}

	@Override
	public boolean isContentCreated() {
		return wizard != null;
	}

	@Override
	public Point getExtent() {
		return new Point(-1, -1);
	}

	@Override
	public void dispose() {
		if (wizard != null) {
			wizard.dispose();
		}
	}
}
