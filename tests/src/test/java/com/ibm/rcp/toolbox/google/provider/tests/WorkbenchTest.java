/*
 * Launches the runtime in a separate process with this fragment's classes, the JUnit jars and the
 * test application. It turns each "RESULT" line of the process output into a dynamic test. A last
 * test checks the process exit code, so a crash or timeout still fails the run.
 */
package com.ibm.rcp.toolbox.google.provider.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Starts the runtime with this fragment and its test application, and reports each in-workbench
 * result as a test of its own.
 */
class WorkbenchTest {
	@TestFactory
	List<DynamicTest> inWorkbench() throws Exception {
		List<String> command = new ArrayList<>(List.of("bash", new File("../runtime/launch.sh").getAbsolutePath(),
				Files.createTempDirectory("workbench").toString(), "com.ibm.rcp.toolbox.google.provider.testapp",
				new File("target/classes").getAbsolutePath()));
		for (File jar : new File("target/junit").listFiles()) {
			command.add(jar.getAbsolutePath());
		}
		// Merging stderr into stdout lets the single reader below drain all output, so the child
		// does not block on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// A run that hangs is ended, and reported by its exit code.
		CompletableFuture.delayedExecutor(10, TimeUnit.MINUTES).execute(() -> {
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		});
		List<DynamicTest> results = new ArrayList<>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			for (String line; (line = out.readLine()) != null;) {
				System.out.println(line);
				if (line.startsWith("RESULT ")) {
					// The limit of 4 keeps a failure message with spaces whole, e.g. "RESULT FAIL
					// a.B#m Error: x y" gives "FAIL", "a.B#m" and "Error: x y".
					String[] parts = line.split(" ", 4);
					String[] method = parts[2].split("#");
					// A "method:" URI makes JUnit report the dynamic test against the original
					// class and method.
					URI source = URI.create("method:" + method[0] + "#" + method[1]);
					results.add(DynamicTest.dynamicTest(method[1], source, () -> {
						if (parts[1].equals("FAIL")) {
							fail(parts.length > 3 ? parts[3] : "failed");
						}
					}));
				}
			}
		}
		// Read only after the output has ended; a timed-out run is forcibly destroyed, which gives
		// a non-zero exit.
		int exit = process.waitFor();
		results.add(DynamicTest.dynamicTest("workbench run", () -> assertEquals(0, exit, "test application exit code")));
		return results;
	}
}
