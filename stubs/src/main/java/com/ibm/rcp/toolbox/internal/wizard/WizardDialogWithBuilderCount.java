/*
 * Stand-in for the toolbox host's wizard dialog (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog that knows whether a builder wizard inside it has finished.
 */
public class WizardDialogWithBuilderCount extends WizardDialog {
	private boolean finishDone;

	public WizardDialogWithBuilderCount(Shell shell, IWizard wizard) {
		super(shell, wizard);
	}

	public boolean getFinishDone() {
		return finishDone;
	}

	public void setFinishDone() {
		finishDone = true;
	}
}
