/*
 * Opens the gadget directory when run, either directly as a JFace action or as a view action
 * delegate whose run(IAction) forwards to run(); init and selectionChanged keep no state.
 */
package com.ibm.rcp.toolbox.google.provider.internal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SearchForGadgetAction extends Action implements IViewActionDelegate {

	public void run() {
		GadgetUtils.openGadgetDirectory();
	}

	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		run();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
