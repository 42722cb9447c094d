/*
 * Stand-in for the toolbox host's getting-started page (the toolbox is not served anywhere).
 */
package com.ibm.rcp.toolbox.internal.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Offers browsing for a widget (finish) or typing its url (Next, into the url's wizard node).
 */
public abstract class BaseGettingStartedPage extends WizardSelectionPage {
	protected String instructions;
	protected Text urlTextField;
	protected boolean canFlipToNext;
	private final String instructionsAfter;
	private final String searchLabel;
	private final String byUrlLabel;
	private String urlDescription;

	protected BaseGettingStartedPage(String id, String instructions, String instructionsAfter, String searchLabel,
			String byUrlLabel) {
		super(id);
		this.instructions = instructions;
		this.instructionsAfter = instructionsAfter;
		this.searchLabel = searchLabel;
		this.byUrlLabel = byUrlLabel;
		setPageComplete(true);
	}

	public void setUrlDescription(String urlDescription) {
		this.urlDescription = urlDescription;
	}

	protected abstract LazyWizardNode getUrlWizardNode(String url);

	/**
	 * The typed url, or null while browsing is chosen.
	 */
	public String getUrl() {
		return urlTextField.isEnabled() ? urlTextField.getText() : null;
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout());
		new Label(control, SWT.WRAP).setText(instructions);
		Button search = new Button(control, SWT.RADIO);
		search.setText(searchLabel);
		search.setSelection(true);
		Button byUrl = new Button(control, SWT.RADIO);
		byUrl.setText(byUrlLabel);
		new Label(control, SWT.NONE).setText(urlDescription);
		urlTextField = new Text(control, SWT.BORDER);
		urlTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		urlTextField.setEnabled(false);
		new Label(control, SWT.WRAP).setText(instructionsAfter);
		byUrl.addListener(SWT.Selection, event -> {
			urlTextField.setEnabled(byUrl.getSelection());
			canFlipToNext = byUrl.getSelection();
			setPageComplete(!byUrl.getSelection());
		});
		urlTextField.addListener(SWT.Modify, event -> {
			canFlipToNext = true;
			getContainer().updateButtons();
		});
		setControl(control);
	}

	/**
	 * The wizard of the typed url's node.
	 */
	@Override
	public IWizardPage getNextPage() {
		if (!urlTextField.isEnabled()) {
			return null;
		}
		setSelectedNode(getUrlWizardNode(urlTextField.getText()));
		return super.getNextPage();
	}
}
