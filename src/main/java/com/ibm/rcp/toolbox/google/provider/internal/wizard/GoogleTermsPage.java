/*
 * Shows the gadget terms text with a link that opens the terms URL, taken from plug-in
 * preferences, in an external browser. Moving on from the page first turns a directory listing URL
 * into the module URL, then creates the widget under a progress monitor. A failure is recorded in
 * createItemFailed, shows an error and leaves the page incomplete.
 */
package com.ibm.rcp.toolbox.google.provider.internal.wizard;

import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.google.provider.Activator;
import com.ibm.rcp.toolbox.google.provider.Messages;
import com.ibm.rcp.toolbox.google.provider.internal.GadgetUtils;
import com.ibm.rcp.toolbox.wizards.pages.WizardPageWithDeferredFinish;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public class GoogleTermsPage extends WizardPageWithDeferredFinish {

	private Composite parent;
	private static final String instructions = Messages.getString("GoogleTermsPage.instructions"); //$NON-NLS-1$
	private static final String googleLink = Messages.getString("GoogleTermsPage.googleLink"); //$NON-NLS-1$
	/**
	 * Reset at the start of each attempt inside the runnable and checked by onNext right after run
	 * returns.
	 */
	private boolean createItemFailed;

	protected GoogleTermsPage() {
		super("GoogleTermsPage"); //$NON-NLS-1$
		setTitle(Messages.getString("GoogleTermsPage.createTool")); //$NON-NLS-1$
		// Starts incomplete; only a successful onNext marks it complete.
		setPageComplete(false);
	}

	protected boolean onNext() {

		String url = getBuilderWizard().getUrl();
		// Check to see if it is a Google listing URL - this needs to be transformed to the correct
		// URL for the Google Gadget
		if (GadgetUtils.isModuleDirectoryUrl(url)) {
			// The rewritten URL is stored back on the wizard so that creation and later pages use
			// the module URL.
			url = GadgetUtils.getModuleURL(url);
		}
		getBuilderWizard().setUrl(url);
		
		getBuilderWizard().setNeedsProgressMonitor(true);
		getBuilderWizard().run(true, false, new IRunnableWithProgress () {

			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				try {

					createItemFailed = false;

					//
					// Create the Item locally
					//
					monitor.beginTask(Messages.getString("GoogleTermsPage.downloading") + " " + getBuilderWizard().getUrl(), 10);			 //$NON-NLS-1$ //$NON-NLS-2$
					// A null widget, or one without a title, counts as a failed creation.
					Widget newWidget = getBuilderWizard().createWidget();

					// Did we get an item?
					if (newWidget == null || newWidget.getTitle() == null) {
						createItemFailed = true;
						monitor.done();
						getBuilderWizard().setNeedsProgressMonitor(false);
						return;
					}
					monitor.worked(5);



				} catch (Exception e) {
					e.printStackTrace();
					createItemFailed = true;
				}
				finally {
					monitor.done();
					getBuilderWizard().setNeedsProgressMonitor(false);
				}
			}
		});
		if (createItemFailed) {
			setErrorMessage(Messages.getString("GoogleTermsPage.failed")); //$NON-NLS-1$
			this.setPageComplete(false);
			return false;
		}
		else {
			this.setPageComplete(true);
			return true;
		}
	}
	
	protected void onShowPage() {
		// Clears an error left by an earlier failed attempt whenever the page is shown again.
		setErrorMessage(null);
		parent.setFocus();
	}
	public void createControl(Composite parent) {
		this.parent = parent;
		ScrolledComposite scrollComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
		scrollComp.setShowFocusedControl(true);
		scrollComp.setLayout(new GridLayout());
		scrollComp.setExpandHorizontal(true);
		scrollComp.setExpandVertical(true);
		
		Composite control = new Composite(scrollComp, SWT.NONE);
		
		GridData data = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(data);
		GridLayout layout = new GridLayout(1, true);
		layout.marginLeft = 30;
		layout.marginTop = 20;
		control.setLayout(layout);
		
		StyledText instructionText = new StyledText(control, SWT.READ_ONLY);
		instructionText.setBackground(control.getBackground());
		instructionText.setText(instructions);

		Link link = new Link(control, SWT.WRAP);
		data = new GridData();
		data.horizontalIndent = 10;
		link.setLayoutData(data);
		link.setText(googleLink);
		link.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		// The URL is read from preferences on each click, so a changed preference takes effect
		// without rebuilding the page.
		link.addListener(SWT.Selection, new Listener (){
			public void handleEvent(Event event) {
				BrowserLauncher.getLauncher().launchURLasExternal(Activator.getDefault().getPluginPreferences().getString(Activator.GADGET_TERMS_URL));
			}
		});
		
		// The size is computed after all children exist; the minimum size lets the scrolled
		// composite show scroll bars when shrunk below the content.
		Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		control.setSize(size);
		scrollComp.setContent(control);
		scrollComp.setMinSize(size);
		setControl(scrollComp);
	}

	public boolean canFlipToNextPage() {
		// Always true, so Next is offered even before creation has succeeded.
		return true;
	}
}
