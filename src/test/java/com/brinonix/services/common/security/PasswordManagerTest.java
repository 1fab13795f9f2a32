/*
 * Each test gets a new key file from BfCrypt in a temporary folder, reads its alias, and points
 * the key-file property at it. manager then writes a one-line bfclient.conf, resets BFClientConf
 * and builds a PasswordManager for that file. The tests cover the key-file tool run in a child
 * JVM, the encrypt and decrypt round trip, damaged envelopes, a key file that cannot be found, and
 * a password change in the key file. clear removes both system properties after each test.
 */
package com.brinonix.services.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.common.config.BFClientConf;

/** The key-file tool, and passwords encrypted with the key file to their {name:info}data form. */
class PasswordManagerTest {
	private static final String KEY_FILE_PROPERTY = "com.brinonix.password.encryption.file";

	@TempDir
	Path dir;
	Path keyFile;
	String alias;

	@BeforeEach
	void keyFile() throws Exception {
		keyFile = dir.resolve("bfpwcrypt.conf");
		new BfCrypt().createKeyFile(keyFile.toString());
		// The alias is the name part of every envelope this key produces; the expected pattern
		// below is built from it.
		alias = property(keyFile, "bf_pwcrypt_key_alias");
		System.setProperty(KEY_FILE_PROPERTY, keyFile.toString());
	}

	@AfterEach
	void clear() {
		System.clearProperty(KEY_FILE_PROPERTY);
		System.clearProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY);
		BFClientConf.reset();
	}

	/** A PasswordManager for a bfclient.conf of its own (name) that turns encryption on or off. */
	private PasswordManager manager(String name, boolean enabled) throws Exception {
		Path conf = dir.resolve(name);
		Files.writeString(conf, "bf_pw_crypt_enabled=" + enabled + "\n");
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, conf.toString());
		BFClientConf.reset();
		return PasswordManager.getInstance(conf.toUri().toURL());
	}

	/**
	 * Returns the text after the first line that starts with name=, or null when no line does; a
	 * value that itself contains = is kept whole.
	 */
	private static String property(Path file, String name) throws Exception {
		for (String line : Files.readAllLines(file))
			if (line.startsWith(name + "="))
				return line.substring(name.length() + 1);
		return null;
	}

	@Test
	void keyFileToolWritesAKeyFileAndPrintsItsSyntax() throws Exception {
		Path newKey = dir.resolve("new-key.conf");
		// An empty bfclient.conf of its own keeps the tool off any other on the search path.
		List<String> conf = List.of("-D" + BFClientConf.BFCLIENT_SYSTEM_PROPERTY + "=" + Files.writeString(dir.resolve("bfclient.conf"), ""));
		// Passing a path runs the tool's key-file mode; exit 0 is required, and the output is
		// shown if it fails.
		ChildJava.Result run = ChildJava.run(dir, conf, PasswordManager.class, newKey.toString());
		assertEquals(0, run.exit, run.output);
		assertEquals("#**** Password Encryption Configuration Properties ****", Files.readAllLines(newKey).get(0));
		// The alias must be 32 characters, and the key must decode from Base64 to 32 bytes.
		assertEquals(32, property(newKey, "bf_pwcrypt_key_alias").length());
		assertEquals(32, Base64.getDecoder().decode(property(newKey, "bf_pwcrypt_key")).length);

		// With no argument the tool prints its syntax instead.
		ChildJava.Result usage = ChildJava.run(dir, conf, PasswordManager.class);
		assertTrue(usage.output.contains("Command syntax: java com.brinonix.services.common.security.PasswordManager key_file_path"), usage.output);
	}

	@Test
	void encryptsToTheEnvelopeAndBack() throws Exception {
		PasswordManager pm = manager("enabled.conf", true);
		String encrypted = pm.encrypt("s3cret");
		// The expected form is {bfcrypt:alias} followed by Base64 data with optional = padding.
		assertTrue(encrypted.matches("\\{bfcrypt:" + alias + "\\}[A-Za-z0-9+/]+=*"), encrypted);
		assertEquals("s3cret", pm.decrypt(encrypted));
		// An encrypted value is decrypted first, not encrypted twice.
		assertEquals("s3cret", pm.decrypt(pm.encrypt(encrypted)));
		// Plain values, and envelopes of no configured implementation, pass as plain.
		assertEquals("plain", pm.decrypt("plain"));
		assertEquals("{other:k1}QUJD", pm.decrypt("{other:k1}QUJD"));
	}

	@Test
	void damagedOrUnknownKeyFails() throws Exception {
		PasswordManager pm = manager("damaged.conf", true);
		String encrypted = pm.encrypt("s3cret");
		String data = encrypted.substring(encrypted.indexOf('}') + 1);
		// Reversing the Base64 data keeps the header intact but scrambles the payload, so decrypt
		// must throw rather than return the text.
		String damaged = encrypted.substring(0, encrypted.indexOf('}') + 1) + new StringBuilder(data).reverse();
		assertThrows(PasswordDecryptException.class, () -> pm.decrypt(damaged));
		// This is a well-formed alias that the key file does not hold.
		String otherKey = encrypted.replace(alias, "0123456789abcdef0123456789abcdef");
		assertThrows(PasswordDecryptException.class, () -> pm.decrypt(otherKey));
	}

	@Test
	void aKeyFileInAMissingFolderLeavesNoKeyToEncryptWith() throws Exception {
		// The property points at a file in a folder that does not exist, so the manager ends up
		// with no key and encrypt throws.
		System.setProperty(KEY_FILE_PROPERTY, dir.resolve("missing").resolve("bfpwcrypt.conf").toString());
		PasswordManager pm = manager("missing-folder.conf", true);
		assertThrows(PasswordEncryptException.class, () -> pm.encrypt("s3cret"));
	}

	@Test
	void aNewKeyPasswordReEncryptsTheKeyAndKeepsIt() throws Exception {
		String encrypted = manager("before.conf", true).encrypt("s3cret");
		String oldPassword = property(keyFile, "bf_pwcrypt_key_password");
		String oldKey = property(keyFile, "bf_pwcrypt_key");
		// Appending ::n3w-Pass to the key password asks for a password change the next time the
		// key file is read.
		Files.writeString(keyFile, Files.readString(keyFile).replace("bf_pwcrypt_key_password=" + oldPassword,
				"bf_pwcrypt_key_password=" + oldPassword + "::n3w-Pass"));

		// Building a new manager reads the key file and applies the change.
		PasswordManager after = manager("after.conf", true);
		// The key file now holds the new password in Base64 and a re-encrypted key, yet the value
		// encrypted before the change still decrypts, so the key itself is kept.
		assertEquals(Base64.getEncoder().encodeToString("n3w-Pass".getBytes()), property(keyFile, "bf_pwcrypt_key_password"));
		assertFalse(oldKey.equals(property(keyFile, "bf_pwcrypt_key")));
		assertEquals("s3cret", after.decrypt(encrypted));
	}
}
