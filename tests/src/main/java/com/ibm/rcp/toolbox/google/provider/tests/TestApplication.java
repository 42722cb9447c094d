/*
 * Starts the workbench through the host's advisor and, from its postStartup hook, runs the
 * fragment's *Test classes on a separate thread so the UI thread stays free to run the workbench.
 * runTests finds the classes, runs them through a Jupiter-only launcher and prints one "RESULT"
 * line per test method, which WorkbenchTest parses. When the run ends or throws, the workbench is
 * closed on the UI thread, createAndRunWorkbench returns, and start turns the shared failure count
 * into the exit code.
 */
package com.ibm.rcp.toolbox.google.provider.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import com.ibm.rcp.toolbox.internal.host.HostAdvisor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the workbench with the host's advisor and, once it is up, runs every *Test class of this
 * fragment on a background thread. Prints one RESULT line per test, then "N passed, N failed".
 */
public class TestApplication implements IApplication {
	@Override
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		// Starts at 1, so an exit before runTests returns, or a run that throws, reports failure.
		AtomicInteger failed = new AtomicInteger(1);
		PlatformUI.createAndRunWorkbench(display, new HostAdvisor() {
			@Override
			public void postStartup() {
				// The finally step always closes the workbench, even when discovery throws, so
				// createAndRunWorkbench returns instead of waiting forever.
				new Thread(() -> {
					try {
						failed.set(runTests());
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						display.asyncExec(() -> PlatformUI.getWorkbench().close());
					}
				}).start();
			}
		});
		// Reached only after the workbench has closed; any count other than 0 gives exit code 1.
		return failed.get() == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	private int runTests() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<ClassSelector> selectors = new ArrayList<>();
		for (URL entry : Collections.list(bundle.findEntries("/com", "*Test.class", true))) {
			// Turns a bundle entry path into a class name, e.g. "/com/a/BTest.class" becomes
			// "com.a.BTest".
			String name = entry.getPath().substring(1).replace(".class", "").replace('/', '.');
			selectors.add(selectClass(bundle.loadClass(name)));
		}
		AtomicInteger passed = new AtomicInteger();
		AtomicInteger failed = new AtomicInteger();
		// With auto-registration off, only the Jupiter engine passed here runs.
		LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build())
				.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), new TestExecutionListener() {
					@Override
					public void executionFinished(TestIdentifier test, TestExecutionResult result) {
						// Finish events for the engine and the test classes are skipped, so only
						// test methods are counted and printed.
						if (!(test.getSource().orElse(null) instanceof MethodSource)) {
							return;
						}
						MethodSource method = (MethodSource) test.getSource().get();
						String name = method.getClassName() + "#" + method.getMethodName();
						if (result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
							passed.incrementAndGet();
							System.out.println("RESULT PASS " + name);
						} else {
							failed.incrementAndGet();
							Throwable e = result.getThrowable().orElse(null);
							if (e != null) {
								e.printStackTrace(System.out);
							}
							// Newlines are flattened so each result stays on one line for the
							// line-based parser in WorkbenchTest.
							System.out.println("RESULT FAIL " + name + " " + String.valueOf(e).replace('\n', ' '));
						}
					}
				});
		System.out.println(passed + " passed, " + failed + " failed");
		// A run where nothing passed counts as failing, e.g. 0 passed and 0 failed returns 1.
		return failed.get() + (passed.get() == 0 ? 1 : 0);
	}

	@Override
	public void stop() {
	}
}
