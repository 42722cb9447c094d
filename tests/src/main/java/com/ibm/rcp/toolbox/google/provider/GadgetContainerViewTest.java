/*
 * Drives GadgetContainerView end to end. Each test writes a gadget spec and its resources with
 * serve, turns the returned url into an item with create, and opens it with open. It then checks
 * the view's name, rendered page, settings form, saved state, icons or popups. Widget reads and
 * writes go through ui, which returns its lambda's result, and work that finishes after open
 * returns is polled with waitFor under a description. The gadget server is expected at
 * localhost:18080, the base ActivatorTest checks.
 */
package com.ibm.rcp.toolbox.google.provider;

import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.click;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.create;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.find;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.folder;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.messages;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.open;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.page;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.serve;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.spec;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.ui;
import static com.ibm.rcp.toolbox.google.provider.tests.Gadgets.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.toolbox.google.provider.internal.GadgetUtils;
import com.ibm.rcp.toolbox.internal.util.UserPrefsComposite;
import com.ibm.rcp.toolbox.util.ViewWidgetHelper;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

class GadgetContainerViewTest {
	/**
	 * Two settings: city is required and has no default, so the settings form holds OK back until
	 * it is filled; units is an enum with default c and choices c and f, so the form shows it as a
	 * combo.
	 */
	private static final String WEATHER = "<UserPref name=\"city\" required=\"true\"/>"
			+ "<UserPref name=\"units\" datatype=\"enum\" default_value=\"c\"><EnumValue value=\"c\"/><EnumValue value=\"f\"/></UserPref>";

	/**
	 * Current markup of the Browser inside the view's WebBrowser; tests poll it because rendering
	 * goes on after open returns.
	 */
	private static String html(GadgetContainerView view) {
		return ui(() -> find(view.getWebBrowser(), Browser.class, null).getText());
	}

	@Test
	void opensGadgetsSideBySideInTheGadgetPerspective() throws Exception {
		String dir = folder();
		// m.xml is served before a.xml so that the Locale element in a.xml finds its messages; the
		// part name Hallo then shows __MSG_title__ was resolved.
		serve(dir + "/m.xml", messages("Hallo"));
		GadgetContainerView first = open(create(serve(dir + "/a.xml", spec("title=\"__MSG_title__\"", "<Locale messages=\"m.xml\"/>", ""))));
		GadgetContainerView second = open(create(serve(dir + "/b.xml", spec("title=\"Second\"", "", ""))));

		ui(() -> {
			assertEquals("com.ibm.rcp.toolbox.google.provider.internal.GoogleGadgetPerspective", page().getPerspective().getId());
			assertEquals("Hallo", first.getPartName());
			assertEquals("Second", second.getPartName());
			// Both gadgets share the view id and differ only by secondary id, which is what lets
			// them stand side by side.
			assertTrue(page().findViewReference(GadgetContainerView.ID, first.getViewSite().getSecondaryId()) != null);
			return null;
		});
	}

	@Test
	void rendersTheGadgetThroughTheGadgetServer() throws Exception {
		// The spec's third argument gives units the value f, which must reappear as up_units=f in
		// the gadget server request.
		String url = serve(folder() + "/r.xml", spec("title=\"Render\"", "", "<UserPref name=\"units\" value=\"f\"/>"));
		GadgetContainerView view = open(create(url));

		// Ends only when the script returns exactly the spec url followed by '|': the first
		// iframe's src must equal that url and the container's inline visibility must be empty. A
		// null result (no iframe yet) never matches, so polling goes on.
		waitFor("the gadget revealed", () -> (url + "|").equals(find(view.getWebBrowser(), Browser.class, null).evaluate(
				"var f = document.getElementsByTagName('iframe')[0];"
						+ "return f ? f.src + '|' + document.getElementById('toolbox_gadget_container').style.visibility : null;")));
		String html = html(view);
		assertTrue(html.contains("src=\"http://localhost:18080/ig/ifr?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8)
				+ "&amp;up_units=f&amp;synd=open&amp;w=auto&amp;h="), html);
		// lang is taken from GadgetUtils.getGoogleLocale, so the check holds under any default
		// locale.
		assertTrue(html.contains("&amp;title=Render&amp;border=") && html.contains("&amp;lang=" + GadgetUtils.getGoogleLocale().getLanguage()), html);
	}

	@Test
	void requiredSettingsComeFirst() throws Exception {
		GadgetContainerView view = open(create(serve(folder() + "/s.xml", spec("title=\"Weather\"", "", WEATHER))));
		ui(() -> {
			Button ok = find(view.getWebBrowser().getParent(), Button.class, IDialogConstants.OK_LABEL);
			Text city = find(view.getWebBrowser().getParent(), Text.class, null);
			// With the required city unset, the view shows the settings form in place of the
			// browser.
			assertTrue(find(view.getWebBrowser().getParent(), UserPrefsComposite.class, null).isVisible());
			assertFalse(view.getWebBrowser().isVisible());
			// OK follows validation: typing a city enables it, clearing the field disables it
			// again.
			city.setText("Rome");
			assertTrue(ok.isEnabled());
			city.setText("");
			assertFalse(ok.isEnabled(), "a required field is empty");
			city.setText("Rome");
			// Pressing OK applies the form, brings the browser back and stores Rome in the first
			// parameter, city.
			click(ok.getParent(), IDialogConstants.OK_LABEL);
			assertTrue(view.getWebBrowser().isVisible());
			assertEquals("Rome", view.getParameters()[0].getValue());
			// setParameter answers false for a name no setting has, the empty name included, and
			// true for units.
			assertFalse(view.setParameter("none", "x"));
			assertFalse(view.setParameter("", "x"));
			assertTrue(view.setParameter("units", "f"));
			return null;
		});
		// The new request carries both values, city before units, in the order the spec declares
		// them.
		waitFor("rendered with the new values", () -> html(view).contains("up_city=Rome&amp;up_units=f"));
	}

	@Test
	void savedStateBringsTheViewBack() throws Exception {
		String url = serve(folder() + "/v.xml", spec("title=\"Saved\"", "", WEATHER));
		GadgetContainerView view = open(create(url));
		XMLMemento memento = XMLMemento.createWriteRoot("view");
		ui(() -> {
			// The spec gives city no value, so Oslo can only come back through the memento.
			view.setParameter("city", "Oslo");
			view.saveState(memento);
			return null;
		});

		// On a restart the workbench hands the saved memento to a new view.
		GadgetContainerView restored = ui(() -> {
			// The test stands in for the workbench: it stashes the memento under the secondary id
			// the view opens with, and because showView passes no memento,
			// ViewWidgetHelper.preInit hands the stashed one over.
			ViewWidgetHelper.getInstance().stash("restored", memento);
			return (GadgetContainerView) page().showView(GadgetContainerView.ID, "restored", IWorkbenchPage.VIEW_ACTIVATE);
		});
		// Url, title and settings all come from the memento that saveState filled.
		assertEquals(url, restored.getUrl());
		assertEquals("Saved", ui(restored::getPartName));
		assertEquals("Oslo", restored.getParameters()[0].getValue());
		waitFor("rendered with the saved values", () -> html(restored).contains("up_city=Oslo"));
	}

	@Test
	void viewIconComesFromTheThumbnail() throws Exception {
		byte[] png = ui(() -> {
			ImageLoader loader = new ImageLoader();
			// A 32 by 32, 24-bit direct-palette PNG, built in memory so its width differs from the
			// 16-pixel default icon.
			loader.data = new ImageData[] { new ImageData(32, 32, 24, new PaletteData(0xff0000, 0xff00, 0xff)) };
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			loader.save(out, SWT.IMAGE_PNG);
			return out.toByteArray();
		});
		String dir = folder();
		serve(dir + "/t.png", png);
		List<Image> icons = new CopyOnWriteArrayList<>();
		// Records every icon set on it; ranking 10 makes this service preferred over one
		// registered with the default ranking of 0.
		ServiceRegistration<SwitcherService> registration = Activator.getDefault().getBundle().getBundleContext()
				.registerService(SwitcherService.class, new SwitcherService() {
					@Override
					public void setIcon(IWorkbenchWindow window, IPerspectiveDescriptor perspective, Image image) {
						icons.add(image);
					}
				}, new Hashtable<>(Map.of(Constants.SERVICE_RANKING, 10)));
		try {
			GadgetContainerView view = open(create(serve(dir + "/i.xml", spec("title=\"Icon\" thumbnail=\"t.png\"", "", ""))));
			// Two icons are expected: the default one at once, then the thumbnail once it has
			// loaded.
			waitFor("the thumbnail", () -> icons.size() == 2);
			ui(() -> {
				assertEquals(16, icons.get(0).getBounds().width, "the default icon at once");
				assertEquals(32, icons.get(1).getBounds().width, "the switcher gets the unscaled thumbnail");
				// The view's own title image stays at 16 pixels even though the switcher got all
				// 32.
				assertEquals(16, view.getTitleImage().getBounds().width);
				return null;
			});
		} finally {
			// Unregistered in finally so a failed assert does not leave the recorder in place for
			// later tests.
			registration.unregister();
		}
	}

	@Test
	void popupsOpenInTheirOwnShell() throws Exception {
		GadgetContainerView view = open(create(serve(folder() + "/p.xml", spec("title=\"Popup\"", "", ""))));
		// Waits for the gadget page first, so the popup script set next is not replaced by that
		// page while it is still loading.
		waitFor("the gadget page", () -> html(view).contains("toolbox_gadget_container"));
		// Replaces the content with a script whose window.open must produce a new Shell, with a
		// parent, that holds a WebBrowser.
		ui(() -> view.getWebBrowser().setText("<html><body><script>window.open('about:blank');</script></body></html>"));
		waitFor("the popup", () -> Arrays.stream(Display.getDefault().getShells())
				.anyMatch(shell -> shell.getParent() != null && find(shell, WebBrowser.class, null) != null));
		ui(() -> {
			// The first shell with a parent is taken as the popup; the workbench window's shell
			// has none.
			Shell popup = Arrays.stream(Display.getDefault().getShells()).filter(shell -> shell.getParent() != null).findFirst().get();
			assertEquals(Platform.getProduct().getName(), popup.getText());
			// Closed so later tests do not find this shell.
			popup.close();
			return null;
		});
	}
}
