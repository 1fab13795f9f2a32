/*
 * Runs CertificateManager as a separate JVM against a PKCS12 source store that KeyTool makes once
 * for the class in a shared temporary folder, then checks the exit code and the stores left
 * behind. Exit 0 means the server key and certificate were imported under the alias brinonix. Exit
 * 2 is expected for a wrong argument count or a wrong source password, and exit 1 for a missing
 * source or an unsupported target type. In every failing case no target file may be written.
 */
package com.brinonix.services.common.ssl.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.common.ssl.KeyTool;

/**
 * The certificate-import tool, run as its own program:
 * CertificateManager oldkeystore oldtype oldpass newkeystore newtype newpass.
 */
class CertificateManagerTest {

	@TempDir
	static Path dir;

	static Path source;

	@BeforeAll
	static void makeSource() throws Exception {
		// One key pair, with alias server and password sourcepw, serves every test, and the tests
		// only read it.
		source = KeyTool.keyPair(dir.resolve("source.p12"), "server", "sourcepw");
	}

	private static int run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		// Only the code location of CertificateManager is on the class path; the program's output
		// is discarded, so only its exit code is returned.
		cmd.add(new File(CertificateManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		cmd.add(CertificateManager.class.getName());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		return p.waitFor();
	}

	@Test
	void importsTheKeyAndCertificateIntoANewKeyStore() throws Exception {
		Path target = dir.resolve("new.jks");
		assertEquals(0, run(source.toString(), "PKCS12", "sourcepw", target.toString(), "JKS", "newpw"));

		KeyStore from = KeyStore.getInstance(source.toFile(), "sourcepw".toCharArray());
		KeyStore to = KeyStore.getInstance(target.toFile(), "newpw".toCharArray());
		// The new store must hold a key entry under brinonix whose first certificate and key equal
		// those of server in the source store.
		assertTrue(to.isKeyEntry("brinonix"));
		Certificate[] chain = to.getCertificateChain("brinonix");
		assertEquals(from.getCertificate("server"), chain[0]);
		assertEquals(from.getKey("server", "sourcepw".toCharArray()), to.getKey("brinonix", "newpw".toCharArray()));
	}

	@Test
	void aWrongArgumentCountExits2() throws Exception {
		// Five arguments instead of six exit with 2, and so does a run with none.
		assertEquals(2, run(source.toString(), "PKCS12", "sourcepw", dir.resolve("x.jks").toString(), "JKS"));
		assertEquals(2, run());
	}

	@Test
	void aMissingSourceOrAnUnsupportedTypeExits1() throws Exception {
		Path target = dir.resolve("not-made.jks");
		assertEquals(1, run(dir.resolve("absent.p12").toString(), "PKCS12", "sourcepw", target.toString(), "JKS", "newpw"));
		// The source is valid here; the only fault is the target type CMSKS, which must exit with
		// 1.
		assertEquals(1, run(source.toString(), "PKCS12", "sourcepw", target.toString(), "CMSKS", "newpw"));
		assertFalse(Files.exists(target));
	}

	@Test
	void aWrongSourcePasswordExits2() throws Exception {
		Path target = dir.resolve("not-made-either.jks");
		assertEquals(2, run(source.toString(), "PKCS12", "wrong", target.toString(), "JKS", "newpw"));
		assertFalse(Files.exists(target));
	}
}
