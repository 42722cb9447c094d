/*
 * Stand-in for the toolbox host's wizard page base (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.wizards.pages;

import com.ibm.rcp.toolbox.wizards.BaseBuilderWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A page whose Next first runs onNext and moves on only when it returns true.
 */
public abstract class WizardPageWithDeferredFinish extends WizardPage {
	private boolean listening;

	protected WizardPageWithDeferredFinish(String name) {
		super(name);
	}

	protected abstract boolean onNext();

	protected void onShowPage() {
	}

	public BaseBuilderWizard getBuilderWizard() {
		return (BaseBuilderWizard) getWizard();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (!listening && getContainer() instanceof WizardDialog) {
				listening = true;
				((WizardDialog) getContainer()).addPageChangingListener(event -> {
					if (event.getCurrentPage() == this && event.getTargetPage() != getPreviousPage()) {
						event.doit = onNext();
					}
				});
			}
			onShowPage();
		}
	}
}
