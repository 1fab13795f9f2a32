/*
 * Writes client configuration lines through updateClientConf and reads them back through
 * getClientConf, first under a configuration with encryption on and then under one with it off.
 * Each conf call points the system property at a fresh file and resets BFClientConf, so the next
 * read loads that file. clear undoes both after every test, so later tests see no leftover
 * configuration.
 */
package com.brinonix.services.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.common.config.BFClientConf;

/** The password entries of a client configuration file follow the encryption setting. */
class PasswordClientConfUtilTest {
	/**
	 * This property gives the location of the password key file; it is set before any encryption
	 * so that the key comes from the temporary folder.
	 */
	private static final String KEY_FILE_PROPERTY = "com.brinonix.password.encryption.file";

	@TempDir
	Path dir;

	@AfterEach
	void clear() {
		System.clearProperty(KEY_FILE_PROPERTY);
		System.clearProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY);
		BFClientConf.reset();
	}

	/** A bfclient.conf of its own that turns encryption on or off, as the loaded configuration. */
	private File conf(String name, boolean enabled) throws Exception {
		// The file holds only the encryption switch, so the same file serves both as the loaded
		// configuration and as the file that is updated.
		Path conf = Files.writeString(dir.resolve(name), "bf_pw_crypt_enabled=" + enabled + "\n");
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, conf.toString());
		// Without the reset, a configuration loaded earlier could still decide the encryption
		// setting.
		BFClientConf.reset();
		return conf.toFile();
	}

	@Test
	void encryptsAndDecodesThePasswordEntries() throws Exception {
		Path keyFile = dir.resolve("bfpwcrypt.conf");
		new BfCrypt().createKeyFile(keyFile.toString());
		System.setProperty(KEY_FILE_PROPERTY, keyFile.toString());

		File on = conf("on.conf", true);
		// The five lines are a commented entry, a non-password entry, a password, a locator entry
		// whose name starts like the password key, and a keystore password; the assertions below
		// check positions 0 to 4.
		List<String> lines = new ArrayList<>(List.of("#bf_login_password=commented", "bf_login_user=u1",
				"bf_login_password=s3cret", "bf_login_password_locator_java=x.Locator", "bf_keystore_password=ksp"));
		PasswordClientConfUtil.updateClientConf(lines, BFClientConf.BFCLIENT_CONF, on);
		List<String> encrypted = PasswordClientConfUtil.getClientConf(BFClientConf.BFCLIENT_CONF, on);
		assertEquals(List.of("#bf_login_password=commented", "bf_login_user=u1"), encrypted.subList(0, 2));
		assertEquals("bf_login_password_locator_java=x.Locator", encrypted.get(3));
		assertTrue(encrypted.get(2).startsWith("bf_login_password={bfcrypt:"), encrypted.get(2));
		assertTrue(encrypted.get(4).startsWith("bf_keystore_password={bfcrypt:"), encrypted.get(4));
		PasswordManager pm = PasswordManager.getInstance(on.toURI().toURL());
		assertEquals("s3cret", pm.decrypt(encrypted.get(2).substring("bf_login_password=".length())));
		// No backup copy is expected next to the updated file.
		assertFalse(new File(on.getPath() + ".bak").exists());

		// With encryption off, encrypted and plain entries alike come back encoded.
		File off = conf("off.conf", false);
		// The list is copied, so the update works on its own list.
		PasswordClientConfUtil.updateClientConf(new ArrayList<>(encrypted), BFClientConf.BFCLIENT_CONF, off);
		List<String> encoded = PasswordClientConfUtil.getClientConf(BFClientConf.BFCLIENT_CONF, off);
		String password = encoded.get(2).substring("bf_login_password=".length());
		String keystorePassword = encoded.get(4).substring("bf_keystore_password=".length());
		assertFalse(password.startsWith("{"));
		// Encoded values are at least 50 characters long, even for a three-character password such
		// as ksp.
		assertTrue(password.length() >= 50 && keystorePassword.length() >= 50);
		PasswordManager offPm = PasswordManager.getInstance(off.toURI().toURL());
		// The encoded value still decrypts back to the original text.
		assertEquals("s3cret", offPm.decrypt(password));
		assertEquals("ksp", offPm.decrypt(keystorePassword));
	}
}
