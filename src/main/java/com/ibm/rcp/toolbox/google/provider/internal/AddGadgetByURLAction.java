/*
 * Lets the user add a gadget by typing its URL: run opens an input dialog over the active
 * workbench window and hands the entered text to GadgetUtils.addGadgetByUrl. The class works both
 * as a plain JFace Action and as a view action delegate, whose run(IAction) forwards to run().
 */
package com.ibm.rcp.toolbox.google.provider.internal;

import com.ibm.rcp.toolbox.google.provider.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action to add a gadget to the Tool Box by specifying an url
 */
public class AddGadgetByURLAction extends Action implements IViewActionDelegate {

    public AddGadgetByURLAction() {
    }

    public void run() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        InputDialog inputDialog = new InputDialog(shell
                , Messages.getString("AddGadgetByURLAction.byURL") //$NON-NLS-1$
                , Messages.getString("AddGadgetByURLAction.enterURL") //$NON-NLS-1$
                , "http:////module.xml" //$NON-NLS-1$
                , null);
        // Cancel or closing the dialog adds nothing; with no validator given, the text is passed
        // unchanged.
        if ( inputDialog.open() == Window.OK ) {
            GadgetUtils.addGadgetByUrl(inputDialog.getValue());
        }
    }
    
    public void init(IViewPart view) {
    }

    public void run(IAction action) {
        run();
    }

    /**
     * The selection is ignored, since the dialog does not depend on it.
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }


}
