/*
 * Stand-in for the toolbox host's browser view (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.host;

import com.ibm.rcp.toolbox.ProviderRegistry;
import com.ibm.rcp.toolbox.internal.util.BrowserHelper.HTMLDocument;
import com.ibm.rcp.toolbox.internal.wizard.WizardDialogWithBuilderCount;
import com.ibm.rcp.toolbox.wizards.WidgetWizardContribution;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * A web page in a view. Each page it reaches becomes its selection; its toolbar makes a widget
 * from the page through the first wizard contribution that can.
 */
public class BrowserView extends ViewPart implements ISelectionProvider {
	public static final String ID = "com.ibm.rcp.toolbox.BrowserView"; //$NON-NLS-1$
	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
	private Browser browser;
	private String title;
	private ISelection selection = StructuredSelection.EMPTY;

	@Override
	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		browser.addLocationListener(LocationListener.changedAdapter(event -> publish()));
		browser.addTitleListener(event -> {
			title = event.title;
			publish();
		});
		getSite().setSelectionProvider(this);
		getViewSite().getActionBars().getToolBarManager().add(new Action("Create widget from this page") { //$NON-NLS-1$
			@Override
			public void run() {
				createWidgetFromPage();
			}
		});
	}

	public void setUrl(String url) {
		browser.setUrl(url);
	}

	private void publish() {
		setSelection(new HTMLDocument(browser.getUrl(), title));
	}

	void createWidgetFromPage() {
		for (WidgetWizardContribution contribution : ProviderRegistry.createAll("wizardContributions", //$NON-NLS-1$
				WidgetWizardContribution.class)) {
			if (contribution.canCreateWidgetFromSelection(this, selection)) {
				new WizardDialogWithBuilderCount(getSite().getShell(),
						contribution.getCreateWidgetSidebarWizard(this, selection)).open();
				return;
			}
		}
		MessageDialog.openInformation(getSite().getShell(), getPartName(), "No widget can be made from this page."); //$NON-NLS-1$
	}

	@Override
	public void setFocus() {
		browser.setFocus();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public void setSelection(ISelection selection) {
		this.selection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		listeners.forEach(listener -> listener.selectionChanged(event));
	}
}
