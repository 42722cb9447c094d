/*
 * Stand-in for the toolbox host's palette view (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.host;

import com.ibm.rcp.toolbox.ViewWidget;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;
import com.ibm.rcp.toolbox.internal.wizard.WizardDialogWithBuilderCount;
import com.ibm.rcp.toolbox.util.ViewWidgetHelper;

import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.ViewPart;

/**
 * The palette's items; double-clicking one opens it. Its toolbar carries the "new widget" wizard
 * and the providers' view actions.
 */
public class PalleteView extends ViewPart {
	public static final String ID = "com.ibm.rcp.toolbox.PalleteView"; //$NON-NLS-1$
	private ListViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new ListViewer(parent, SWT.SINGLE | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(PalleteStore.getInstance().getPalleteItems());
		PalleteStore.getInstance().addChangeListener(() -> parent.getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.setInput(PalleteStore.getInstance().getPalleteItems());
			}
		}));
		viewer.addDoubleClickListener(event -> {
			Object item = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (item instanceof ViewWidget) {
				open((ViewWidget) item);
			}
		});
		getSite().setSelectionProvider(viewer);
		getViewSite().getActionBars().getToolBarManager().add(new Action("New widget") { //$NON-NLS-1$
			@Override
			public void run() {
				IViewPart browser = getSite().getPage().findView(BrowserView.ID);
				new WizardDialogWithBuilderCount(getSite().getShell(), new NewWidgetWizard(PalleteView.this,
						(browser != null ? browser.getSite().getSelectionProvider() : viewer).getSelection())).open();
			}
		});
	}

	/**
	 * Switches to the item's perspective and shows its view with a new secondary id, handing the
	 * item's view state to the view through ViewWidgetHelper.
	 */
	public void open(ViewWidget item) {
		IWorkbenchWindow window = getSite().getWorkbenchWindow();
		try {
			IWorkbenchPage page = window.getWorkbench().showPerspective(item.getPerspectiveId(), window);
			String secondaryId = UUID.randomUUID().toString();
			ViewWidgetHelper.getInstance().stash(secondaryId, item.toViewStateMemento(null, item.getPreferences()));
			page.showView(item.getViewId(), secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
