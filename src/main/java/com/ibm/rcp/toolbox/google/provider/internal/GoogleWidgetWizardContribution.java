/*
 * Contributes Google gadget creation to the toolbox wizards. A browser selection counts only when
 * its URL looks like a gadget directory module link. Creation opens a GadgetBuilderWizard that is
 * initialized with the current part and selection, either directly as the sidebar wizard or
 * through a single provider wizard node. The class also supplies a getting-started wizard node,
 * plus its title, the Google provider id and an ordering rank.
 */
package com.ibm.rcp.toolbox.google.provider.internal;

import com.ibm.rcp.toolbox.google.provider.Messages;
import com.ibm.rcp.toolbox.google.provider.internal.wizard.GadgetBuilderWizard;
import com.ibm.rcp.toolbox.google.provider.internal.wizard.GadgetGettingStartedWizard;
import com.ibm.rcp.toolbox.internal.util.BrowserHelper;
import com.ibm.rcp.toolbox.internal.wizard.LazyWizardNode;
import com.ibm.rcp.toolbox.wizards.BaseBuilderWizard;
import com.ibm.rcp.toolbox.wizards.ProviderWizardNode;
import com.ibm.rcp.toolbox.wizards.WidgetWizardContribution;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.ui.IWorkbenchPart;

public class GoogleWidgetWizardContribution implements WidgetWizardContribution {

	
	/**
	 * Returned by getOrder to rank this contribution against other widget wizard contributions.
	 */
	private static final int ORDER = 2;


	public boolean canCreateWidgetFromSelection(IWorkbenchPart part,
			ISelection selection) {
		
		
		if (BrowserHelper.isBrowserSelection(selection)) {
			String url=BrowserHelper.getUrlAsString(selection);
			// Null and empty URLs are rejected before the check. For example, a URL containing
			// "moduleurl=" anywhere after its first character passes isModuleDirectoryUrl.
			if (url!=null && !url.equals("")){
				return GadgetUtils.isModuleDirectoryUrl(url);
			}
		}
		return false;
	}

	public BaseBuilderWizard getCreateWidgetSidebarWizard(IWorkbenchPart part,
			ISelection selection) {
		GadgetBuilderWizard wizard=new GadgetBuilderWizard();
		wizard.init(part, selection);
		return wizard;
	}
	
	public ProviderWizardNode[] getCreateWidgetWizardNodes(
			final IWorkbenchPart part, final ISelection sel) {
		
		// The anonymous node builds its wizard in createWizard from the part and selection
		// captured from this call, and it reports the Google provider id.
		ProviderWizardNode node = new ProviderWizardNode(Messages
				.getString("GooglePalleteProvider.googleGadget"), Messages
				.getString("GooglePalleteProvider.addGadget"), part, sel,
				getProviderId()) {
			
			protected BaseBuilderWizard createWizard() {
				BaseBuilderWizard wizard = new GadgetBuilderWizard();
				wizard.init(part, sel);
				return wizard;
			}
		};
		return new ProviderWizardNode[] { node };

	}

	public String getTitle() {
		return Messages.getString("GooglePalleteProvider.googleGadgets");
	}

	public String getProviderId() {
		return GooglePalleteProvider.ID;
	}

	public int getOrder() {
		return ORDER;
	}

	public IWizardNode getGettingStartedWidgetWizardNode() {
		// The getting-started wizard is only constructed when getWizardLazily is called, not when
		// this node is created.
		return new LazyWizardNode(){
			public BaseBuilderWizard getWizardLazily() {
				return new GadgetGettingStartedWizard();
			}
		};
	}



}
