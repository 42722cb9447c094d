package com.ibm.rcp.toolbox.google.provider;

import com.ibm.rcp.toolbox.google.provider.internal.GadgetUtils;
import com.ibm.rcp.toolbox.internal.util.BrowserHelper;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class AddGadgetViewActionDelegate implements IViewActionDelegate {
    private String url;

    public void init(IViewPart view) {}

    /**
     * Add a gadget to the pallete
     */
    public void run(IAction action) {
        
        // Nothing to add when the last selection gave no URL.
        if ( url == null)
            return;
        
        String moduleURL = GadgetUtils.getModuleURL(url);
        
        // The item is built from the module URL, not the page URL.
        GadgetUtils.addGadgetByUrl(moduleURL);
    }

    public void selectionChanged(IAction action, ISelection selection) {

        // Stored before the action null check, so run() always acts on the most recent selection
        // even when no action was passed.
        url = BrowserHelper.getUrlAsString(selection);        
        
        if (action == null)
            return;

        // no url -> disable
        if (url == null) {
            action.setEnabled(false);
            return;
        }

        // if the page is the module directory -> enable
        if (isModulePage()) {
            action.setEnabled(true);
        } else {
            action.setEnabled(false);
        }
    }


    private boolean isModulePage() {
        return GadgetUtils.isModuleDirectoryUrl(url);
    }


}
