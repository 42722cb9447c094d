/*
 * Builds the first page of the getting-started wizard, which offers either browsing for a gadget
 * or typing its URL. All labels are read from the message bundle when the class loads.
 * createControl picks the instruction text by product policy before the base page builds the
 * controls. A typed URL leads to a GadgetBuilderWizard that is built lazily and given that URL.
 */
package com.ibm.rcp.toolbox.google.provider.internal.wizard;

import com.ibm.rcp.toolbox.admin.PolicyUtil;
import com.ibm.rcp.toolbox.google.provider.Messages;
import com.ibm.rcp.toolbox.internal.wizard.BaseGettingStartedPage;
import com.ibm.rcp.toolbox.internal.wizard.LazyWizardNode;
import com.ibm.rcp.toolbox.wizards.BaseBuilderWizard;

import org.eclipse.swt.widgets.Composite;

/**
 * A page that catches the URL of the gadget or module to import. If the URL is null then this page
 * directs users to the search page.
 */

public class GadgetGettingStartedPage extends BaseGettingStartedPage
{
	public static final String ID = "com.ibm.rcp.toolbox.google.providerGadgetGettingStartedPage"; //$NON-NLS-1$
	public static final String INSTRUCTIONS=Messages.getString("GadgetGettingStartedPage.instructions"); //$NON-NLS-1$
	
	/**
	 * Starts with a bullet character; when live text is supported, the general instructions are
	 * placed directly in front of it in createControl.
	 */
	public static final String INSTRUCTIONS2="\u2022 " //$NON-NLS-1$
		+ Messages.getString("GadgetGettingStartedPage.instructions2");

	public static final String SEARCH_LABEL = Messages.getString("GadgetGettingStartedPage.browse"); //$NON-NLS-1$
	public static final String BYURL_LABEL=Messages.getString("GadgetGettingStartedPage.byURL"); //$NON-NLS-1$
	public static final String URL_DESCRIPTION=Messages.getString("GadgetGettingStartedPage.typeURL"); //$NON-NLS-1$

	public static final String INSTRUCTIONS_AFTER="\n\u2022 "+Messages.getString("GadgetGettingStartedPage.choose"); //$NON-NLS-1$
	private static final String title=Messages.getString("GadgetGettingStartedPage.create");	 //$NON-NLS-1$

	protected GadgetGettingStartedPage()
	{
		super(ID,null,INSTRUCTIONS_AFTER,SEARCH_LABEL,BYURL_LABEL);
		setTitle(title); 
		setUrlDescription(URL_DESCRIPTION);
	}

	protected LazyWizardNode getUrlWizardNode(final String url)
	{
		// The builder wizard is created only when the node is asked for it, and it receives the
		// URL that was captured when this node was made.
		return new LazyWizardNode()
		{
			public BaseBuilderWizard getWizardLazily()
			{
				GadgetBuilderWizard wiz = new GadgetBuilderWizard();
				wiz.setUrl(url);
				return wiz;
			}
		};
	}

	public boolean canFlipToNextPage()
	{
		// Only an enabled, empty URL field forces the shared canFlipToNext flag to false; in every
		// other case the value the base page last left is returned.
		if(this.urlTextField.isEnabled())
		{
			if(this.urlTextField.getText().length() == 0)
			{
				canFlipToNext = false;
			}
		}
		
		return canFlipToNext;
	}

	public void createControl(Composite parent) {
		// instructions is assigned before calling the base createControl, so the chosen text is in
		// place when the base builds the page.
		if (PolicyUtil.productSupportsLiveText()) { 
			instructions = INSTRUCTIONS+INSTRUCTIONS2;
		}
		else {
			instructions = INSTRUCTIONS2;
		}
		super.createControl(parent);
	}
}
