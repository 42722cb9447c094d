/*
 * Sets up a builder wizard for Google gadgets. The constructor fixes the widget-creator page
 * settings and the provider id before any page exists. addPages puts the terms page first, ahead
 * of the creator, action and sharing pages. init fills in the URL and title from a browser
 * selection only when no URL has been set yet.
 */
package com.ibm.rcp.toolbox.google.provider.internal.wizard;

import com.ibm.rcp.toolbox.google.provider.internal.GooglePalleteProvider;
import com.ibm.rcp.toolbox.internal.util.BrowserHelper;
import com.ibm.rcp.toolbox.wizards.BaseBuilderWizard;
import com.ibm.rcp.toolbox.wizards.pages.ActionCreationPage;
import com.ibm.rcp.toolbox.wizards.pages.ShareWidgetWizardPage;
import com.ibm.rcp.toolbox.wizards.pages.WidgetCreatorPage;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Wizard for creating Google Gadgets
 * 
 */
public class GadgetBuilderWizard extends BaseBuilderWizard
{
	public GadgetBuilderWizard()
	{
		setPageSetting(WidgetCreatorPage.DISABLE_DESELECT_PREFS, true);
		setPageSetting(WidgetCreatorPage.DISABLE_CREATE_ITEM, true);
		setPageSetting(WidgetCreatorPage.CHECK_PREFS_BYDEFAULT, true);
		setWidgetProviderId(GooglePalleteProvider.ID);
	}

	public void addPages()
	{
		// The terms page comes first because its onNext downloads the gadget and creates the
		// widget before the creator page is reached.
		addPage(new GoogleTermsPage());
		addPage(new WidgetCreatorPage());
		addPage(new ActionCreationPage());
		addPage(new ShareWidgetWizardPage());
	}

	public void init(IWorkbenchPart part, ISelection sel) {
		// The base init runs first, so a URL already on the wizard is kept and the browser page's
		// URL and title are used only when getUrl is still null.
		super.init(part, sel);
		// prefill URL and title from a browser selection
		if (sel != null
				&& getUrl() == null
				&& BrowserHelper.isBrowserSelection(sel)) {
			setUrl(BrowserHelper.getHTMLDocument(sel).getURL());
			setWidgetTitle(BrowserHelper.getHTMLDocument(sel).getTitle());
		}
	}
}
