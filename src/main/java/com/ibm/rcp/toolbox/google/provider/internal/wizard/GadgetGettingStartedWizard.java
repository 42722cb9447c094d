/*
 * Hosts the single getting-started page and, on finish, opens the gadget directory when no URL was
 * entered. If the container is a WizardDialogWithBuilderCount that reports finishing as already
 * done, nothing more happens. Otherwise the URL is read from the page found by its ID.
 */
package com.ibm.rcp.toolbox.google.provider.internal.wizard;

import com.ibm.rcp.toolbox.google.provider.Messages;
import com.ibm.rcp.toolbox.google.provider.internal.GadgetUtils;
import com.ibm.rcp.toolbox.internal.wizard.BaseGettingStartedPage;
import com.ibm.rcp.toolbox.internal.wizard.BaseGettingStartedWizard;
import com.ibm.rcp.toolbox.internal.wizard.WizardDialogWithBuilderCount;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.ui.progress.UIJob;

/**
 * A wizard for getting started and then either browsing for or installing a module by URL.
 * 
 */
public class GadgetGettingStartedWizard extends BaseGettingStartedWizard
{

	private static final String title=Messages.getString("GadgetGettingStartedWizard.gettingStarted"); //$NON-NLS-1$
	
	public GadgetGettingStartedWizard()
	{
		setWindowTitle(title);
	}

	public void addPages()
	{
		addPage(new GadgetGettingStartedPage());
	}

	public boolean performFinish()
	{
		boolean doneFinish = false;
		IWizardContainer container = getContainer();
		if(container instanceof WizardDialogWithBuilderCount)
		{
			WizardDialogWithBuilderCount dialog = (WizardDialogWithBuilderCount) container;
			doneFinish = dialog.getFinishDone();
		}
		if(!doneFinish)
		{
			// The page is looked up by GadgetGettingStartedPage.ID, so it relies on that page
			// registering under the same ID.
			BaseGettingStartedPage defPage = (BaseGettingStartedPage) getPage(GadgetGettingStartedPage.ID);
			String url = defPage.getUrl();
			// No URL given: let the user browse the gadget directory instead
			if(url==null || url.equals(""))
			{
				// Opening the directory is scheduled as a UI job rather than run inline, and
				// performFinish returns true in every case.
				UIJob job = new UIJob("Opening Gadget Directory") //$NON-NLS-1$
				{
					public IStatus runInUIThread(IProgressMonitor monitor)
					{
						GadgetUtils.openGadgetDirectory();
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		}
		return true;
	}
	
	protected String getUrlToLaunch()
	{
		// Returns null, so this wizard supplies no URL of its own to launch.
		return null;
	}
}
