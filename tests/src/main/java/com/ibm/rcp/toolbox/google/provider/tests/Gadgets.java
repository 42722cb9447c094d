/*
 * Shared test helpers: a lazily started loopback HTTP server serving files written to a temporary
 * folder, builders for gadget specs and message bundles, and UI-thread helpers for views, windows
 * and controls. Tests write content with serve and get back its url, then drive the workbench
 * through ui, which runs a callable synchronously on the display thread and rethrows its failure
 * on the caller's thread; waitFor and window poll such checks. The server, its root folder and the
 * folder counter are static and shared by every test.
 */
package com.ibm.rcp.toolbox.google.provider.tests;

import static org.junit.jupiter.api.Assertions.fail;

import com.ibm.rcp.toolbox.google.provider.GadgetContainerView;
import com.ibm.rcp.toolbox.google.provider.internal.GooglePalleteProvider;
import com.ibm.rcp.toolbox.google.provider.internal.Module;
import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.internal.host.BrowserView;
import com.ibm.rcp.toolbox.internal.host.HostPerspective;
import com.ibm.rcp.toolbox.internal.host.PalleteView;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;
import com.ibm.rcp.toolbox.internal.util.BrowserHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Test helpers: gadget specs and message files served from a loopback server, and access to the
 * UI thread.
 */
public final class Gadgets {
	/**
	 * The directory url the search and getting started actions are expected to show; tests append
	 * an encoded url parameter to name a module.
	 */
	public static final String DIRECTORY = "http://localhost:18080/directory.html?synd=open";
	/**
	 * Counter behind folder names; atomic so concurrent callers never share a name.
	 */
	private static final AtomicInteger COUNT = new AtomicInteger();
	/**
	 * Null until the first serve starts it; root is set at the same time.
	 */
	private static HttpServer server;
	private static Path root;

	/**
	 * A folder name no other call returns, so that cached downloads of other tests don't interfere.
	 */
	public static String folder() {
		return "d" + COUNT.incrementAndGet();
	}

	/**
	 * Serves the content at the path and returns its url.
	 */
	public static String serve(String path, String content) throws IOException {
		return serve(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Synchronized so only one server and root are ever created, even with concurrent first calls.
	 */
	public static synchronized String serve(String path, byte[] content) throws IOException {
		if (server == null) {
			root = Files.createTempDirectory("gadgets");
			// Port 0 lets the system pick a free port, and the returned url uses whichever port
			// was bound.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				// The request path without its leading slash maps to a file under root, for
				// example /d3/g.xml to root/d3/g.xml.
				Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
				// A missing file gives a 404 whose length of -1 means no body is sent.
				byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
				// Only .html files are served as HTML; everything else, even .txt, is served as
				// XML.
				exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".html") ? "text/html" : "application/xml");
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					if (body != null) {
						out.write(body);
					}
				}
			});
			server.start();
		}
		// Creates any folders in the path, so each test's folder needs no setup.
		Files.createDirectories(root.resolve(path).getParent());
		Files.write(root.resolve(path), content);
		// Built with localhost and the bound port, so it matches the loopback server.
		return "http://localhost:" + server.getAddress().getPort() + "/" + path;
	}

	/**
	 * A gadget spec with the given ModulePrefs attributes and children, and further elements.
	 */
	public static String spec(String modulePrefs, String locales, String userPrefs) {
		// Locale elements go inside ModulePrefs, user preferences after it, and a fixed HTML
		// content ends the spec.
		return "<?xml version=\"1.0\"?><Module><ModulePrefs " + modulePrefs + ">" + locales + "</ModulePrefs>"
				+ userPrefs + "<Content type=\"html\">hi</Content></Module>";
	}

	public static String messages(String title) {
		// A bundle with the single title message that __MSG_title__ looks up.
		return "<messagebundle><msg name=\"title\">" + title + "</msg></messagebundle>";
	}

	/**
	 * A gadget made as the builder wizard makes it: through the provider, then its url.
	 */
	public static Module create(String url) {
		// The cast holds only if the provider returns its Module; the url is set afterwards, as
		// the builder wizard does.
		Module module = (Module) new GooglePalleteProvider().createWidget(null, url, null, null, new HashMap<>());
		module.setUrl(url);
		return module;
	}

	public static IWorkbenchPage page() {
		// The workbench is read on the UI thread, since SWT widgets may only be touched there.
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	/**
	 * Adds the gadget to the palette and opens it from the palette, as a double-click does.
	 */
	public static GadgetContainerView open(Module module) {
		// Added before opening, since the palette opens items it holds.
		PalleteStore.getInstance().addPalleteItem(module);
		return ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The host perspective is switched to before the palette view is shown.
			page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(HostPerspective.ID));
			((PalleteView) page.showView(PalleteView.ID)).open(module);
			// The gadget's view is expected to be the active part right after opening.
			return (GadgetContainerView) page.getActivePart();
		});
	}

	/**
	 * The url of the page the browser view shows, or null without a browser view.
	 */
	public static String shownUrl() {
		IViewPart browser = page().findView(BrowserView.ID);
		// The url comes from the browser view's current selection.
		return browser == null ? null : BrowserHelper.getUrlAsString(browser.getSite().getSelectionProvider().getSelection());
	}

	public static void hideBrowser() {
		ui(() -> {
			// hideView only runs when a browser view is present.
			if (page().findView(BrowserView.ID) != null) {
				page().hideView(page().findView(BrowserView.ID));
			}
			return null;
		});
	}

	public static Widget lastPalleteItem() {
		// Throws if the palette is empty.
		Widget[] items = PalleteStore.getInstance().getPalleteItems();
		return items[items.length - 1];
	}

	/**
	 * Runs the contributed action of the view, from its toolbar.
	 */
	public static void runViewAction(IViewPart view, String actionId) {
		// The action is found by id in the view's toolbar; the cast assumes it was contributed as
		// an action item.
		IContributionItem item = ((IViewSite) view.getSite()).getActionBars().getToolBarManager().find(actionId);
		// Queued rather than run, so a modal dialog it opens cannot block the test thread.
		Display.getDefault().asyncExec(((ActionContributionItem) item).getAction()::run);
	}

	/**
	 * The window of that kind that is the active shell, once there is one.
	 */
	public static <T> T window(Class<T> type) throws InterruptedException {
		waitFor(type.getSimpleName(), () -> {
			Shell shell = Display.getDefault().getActiveShell();
			// JFace windows store themselves as their shell's data, so the type check finds the
			// window object.
			return shell != null && type.isInstance(shell.getData());
		});
		// Read again on the UI thread, where the active shell may be queried.
		return ui(() -> type.cast(Display.getDefault().getActiveShell().getData()));
	}

	/**
	 * The first control of that type below the root whose text, where it has one, is the given.
	 */
	public static <T extends Control> T find(Control root, Class<T> type, String text) {
		// Text is compared only for buttons; any other control matches only when text is null. The
		// search is depth first and returns the first match, or null.
		if (type.isInstance(root) && (text == null || text.equals(root instanceof Button ? ((Button) root).getText() : null))) {
			return type.cast(root);
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks the button with that text below the root.
	 */
	public static void click(Control root, String text) {
		Button button = find(root, Button.class, text);
		// notifyListeners does not change a radio button's state, so its selection is set first
		// for listeners that read it.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			button.setSelection(true);
		}
		// Sends the Selection event straight to the listeners; callers must be on the UI thread,
		// hence the ui wrappers.
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static <T> T ui(Callable<T> callable) {
		// Slot 0 holds the result and slot 1 any throwable, since a lambda cannot assign local
		// variables.
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		// Errors such as failed assertions are rethrown unchanged so they fail the test as usual.
		if (result[1] instanceof Error) {
			throw (Error) result[1];
		}
		if (result[1] != null) {
			// Other exceptions are wrapped, since the method declares none.
			throw new IllegalStateException((Throwable) result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * Waits up to 20 seconds for the condition, checked on the UI thread.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// 200 checks 100 ms apart give the 20 second limit.
		for (int i = 0; i < 200; i++) {
			if (ui(condition::getAsBoolean)) {
				return;
			}
			Thread.sleep(100);
		}
		// Reached only if the condition never held; fail throws, so the method does not return
		// normally.
		fail("timed out waiting for " + what);
	}
}
