/*
 * Stand-in for the toolbox host's "new widget" wizard (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.host;

import com.ibm.rcp.toolbox.ProviderRegistry;
import com.ibm.rcp.toolbox.wizards.ProviderWizardNode;
import com.ibm.rcp.toolbox.wizards.WidgetWizardContribution;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Lists the wizards of every contribution, in their order, and runs the chosen one.
 */
public class NewWidgetWizard extends Wizard {
	private final IWorkbenchPart part;
	private final ISelection selection;

	public NewWidgetWizard(IWorkbenchPart part, ISelection selection) {
		this.part = part;
		this.selection = selection;
		setWindowTitle("New widget"); //$NON-NLS-1$
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public void addPages() {
		addPage(new WizardSelectionPage("widgetKinds") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				setTitle("New widget"); //$NON-NLS-1$
				org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE | SWT.BORDER);
				List<IWizardNode> nodes = new ArrayList<>();
				List<WidgetWizardContribution> contributions = ProviderRegistry.createAll("wizardContributions", //$NON-NLS-1$
						WidgetWizardContribution.class);
				contributions.sort(Comparator.comparingInt(WidgetWizardContribution::getOrder));
				for (WidgetWizardContribution contribution : contributions) {
					for (ProviderWizardNode node : contribution.getCreateWidgetWizardNodes(part, selection)) {
						list.add(contribution.getTitle() + ": " + node.getName()); //$NON-NLS-1$
						nodes.add(node);
					}
					list.add(contribution.getTitle() + ": Getting started"); //$NON-NLS-1$
					nodes.add(contribution.getGettingStartedWidgetWizardNode());
				}
				list.addListener(SWT.Selection, event -> setSelectedNode(nodes.get(list.getSelectionIndex())));
				setControl(list);
			}
		});
	}

	@Override
	public boolean performFinish() {
		return true;
	}
}
