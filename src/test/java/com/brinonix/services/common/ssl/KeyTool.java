package com.brinonix.services.common.ssl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Key stores for the SSL tests, made at test time with the JDK's keytool (PKCS12 files).
 */
public final class KeyTool {

	private KeyTool() {
	}

	/** A store holding a new EC key pair with a self-signed certificate for CN=localhost. */
	public static Path keyPair(Path store, String alias, String password) throws IOException, InterruptedException {
		// -validity counts days, so these stores cannot be kept between runs. For PKCS12, keytool
		// protects the key with the store password.
		run("-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", password,
				"-alias", alias, "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
				"-dname", "CN=localhost, O=" + alias);
		return store;
	}

	/** A trust store holding the certificate of the key pair in the given store. */
	public static Path trustStore(Path store, Path from, String alias, String fromPassword, String password) throws Exception {
		KeyStore ts = KeyStore.getInstance("PKCS12");
		// Loading with null sets up an empty store; setCertificateEntry fails on a store that was
		// never loaded.
		ts.load(null, null);
		// The source store's type is detected from the file itself.
		ts.setCertificateEntry(alias, KeyStore.getInstance(from.toFile(), fromPassword.toCharArray()).getCertificate(alias));
		try (OutputStream out = Files.newOutputStream(store)) {
			ts.store(out, password.toCharArray());
		}
		return store;
	}

	private static void run(String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		// The running JDK's keytool writes a PKCS12 format that this JVM can read.
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		cmd.addAll(Arrays.asList(args));
		// Errors are merged into the output, and it is all read before waitFor, so keytool never
		// stalls on a full pipe. The output goes into the exception text.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
	}

	/**
	 * The client's SSL protocol setting offers no newer protocol name than TLSv1, which current
	 * JDKs disable: allow it again in this JVM (before its first SSL use). Under Maven the surefire
	 * argLine already does it for the whole test JVM (src/test/resources/tlsv1.security); this is
	 * for runs of a single test class without it.
	 */
	public static void allowTLSv1() {
		String disabled = Security.getProperty("jdk.tls.disabledAlgorithms");
		StringBuilder sb = new StringBuilder();
		// Only an entry that is exactly TLSv1 after trimming is removed, and the kept entries keep
		// their spaces. For example, "SSLv3, TLSv1, TLSv1.1" becomes "SSLv3, TLSv1.1".
		for (String s : disabled.split(",")) {
			if (!s.trim().equals("TLSv1")) {
				sb.append(sb.length() > 0 ? "," : "").append(s);
			}
		}
		Security.setProperty("jdk.tls.disabledAlgorithms", sb.toString());
	}
}
