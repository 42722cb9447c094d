package com.ibm.rcp.toolbox.google.provider;

import com.ibm.rcp.toolbox.IPalleteProvider;
import com.ibm.rcp.toolbox.PalleteStore;
import com.ibm.rcp.toolbox.ProviderRegistry;
import com.ibm.rcp.toolbox.google.provider.internal.GadgetUtils;
import com.ibm.rcp.toolbox.util.BrowserHelper;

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
        
        IPalleteProvider provider = ProviderRegistry.getInstance().getProvider("com.ibm.rcp.toolbox.google.provider.internal.GooglePalleteProvider");
        // The provider is looked up by its class name, and the item is built from the module URL,
        // not the page URL.
        PalleteStore.getInstance().addPalleteItem(provider.createPalleteItem(moduleURL, null, null));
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
