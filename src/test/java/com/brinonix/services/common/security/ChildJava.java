package com.brinonix.services.common.security;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Runs a main class of the product or the tests in a new JVM, as a user runs a program. */
public final class ChildJava {
	private ChildJava() {
	}

	/** The exit code and the output (stdout and stderr together). */
	public static final class Result {
		public final int exit;
		public final String output;

		Result(int exit, String output) {
			this.exit = exit;
			this.output = output;
		}
	}

	/** Runs {@code java [props] mainClass args} in dir; props are "-Dname=value" options. */
	public static Result run(Path dir, List<String> props, Class<?> mainClass, String... args) throws Exception {
		Set<String> cp = new LinkedHashSet<>();
		// The child's classpath holds the code locations of PasswordManager, the main class and
		// ICU. The set drops a location given twice and keeps the order.
		for (Class<?> c : new Class<?>[] { PasswordManager.class, mainClass, com.ibm.icu.util.ULocale.class })
			cp.add(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		List<String> cmd = new ArrayList<>();
		// Runs the same Java as this JVM.
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		cmd.add("-cp");
		cmd.add(String.join(File.pathSeparator, cp));
		cmd.addAll(props);
		cmd.add(mainClass.getName());
		cmd.addAll(List.of(args));
		// stderr is merged into stdout, so one read gets both, and neither pipe can fill up and
		// stall the child.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// Reads to end of stream before waiting, so a child writing a lot of output does not block
		// on a full pipe.
		byte[] out = p.getInputStream().readAllBytes();
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new Result(p.exitValue(), new String(out, StandardCharsets.UTF_8));
	}
}
