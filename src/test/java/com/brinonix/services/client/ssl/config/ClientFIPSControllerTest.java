/*
 * Writes a bfclient.conf into a temporary directory for each test, points the system property at
 * it and resets BFClientConf. The tests then read the FIPS flag, the client's outbound SSL
 * protocol and cipher group, and the provider state. forgetConf clears the property and resets
 * after each test, so the next test loads afresh.
 */
package com.brinonix.services.client.ssl.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.ssl.config.SSLConfig;
import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.brinonix.services.common.ssl.provider.JSSEProviderFactory;

/**
 * FIPS mode as bfclient.conf sets it (bf_fips_enabled), through ClientFIPSController. This JVM has
 * no FIPS provider (IBMJCEFIPS), so FIPS can be asked for but not put in force.
 */
class ClientFIPSControllerTest {

	/**
	 * The field is not static, so each test gets a new directory.
	 */
	@TempDir
	Path dir;

	@AfterEach
	void forgetConf() {
		System.clearProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY);
		BFClientConf.reset();
	}

	private void conf(String... lines) throws IOException {
		Path conf = dir.resolve("bfclient.conf");
		Files.write(conf, java.util.Arrays.asList(lines));
		System.setProperty(BFClientConf.BFCLIENT_SYSTEM_PROPERTY, conf.toString());
		// The reset runs after the property is set, so the next BFClientConf access reads this
		// file.
		BFClientConf.reset();
	}

	private static SSLConfig clientSSLConfig() throws SSLException {
		// The protocol and cipher group the tests check belong to the SSL configuration for
		// outgoing connections to the services layer.
		return SSLConfigManager.getInstance().getServicesLayerOutboundSSLConfig();
	}

	@Test
	void withFIPSOffTheConfiguredProtocolAndCiphersStand() throws Exception {
		// With FIPS off, SSLv3 and LOW pass through unchanged and no FIPS JCE provider is listed.
		conf("bf_fips_enabled=false", "bf_ssl_protocol=SSLv3", "bf_ssl_cipher_group=LOW");
		assertFalse(ClientFIPSController.getInstance().isFIPSEnabled());
		assertEquals(SSLDBO.Protocol.SSLv3, clientSSLConfig().getProtocol());
		assertEquals(SSLDBO.CipherGroup.LOW, clientSSLConfig().getCipherSuiteGroup());
		assertTrue(JSSEProviderFactory.fipsJCEProviders().isEmpty());
	}

	@Test
	void withFIPSOnTheConfigurationTakesTLSv1AndHighCiphersAndNeedsTheFIPSProvider() throws Exception {
		conf("bf_fips_enabled=true", "bf_ssl_protocol=SSLv3", "bf_ssl_cipher_group=LOW");
		// The first get fails with a RuntimeException caused by an SSLException, yet the next call
		// returns a configuration with FIPS asked for.
		RuntimeException e = assertThrows(RuntimeException.class, BFClientConf::get);
		assertTrue(e.getCause() instanceof SSLException, String.valueOf(e.getCause()));

		assertTrue(BFClientConf.get().getFIPSEnabled());
		// Asking for FIPS overrides the file: SSLv3 becomes TLSv1 and LOW becomes HIGH.
		assertEquals(SSLDBO.Protocol.TLSv1, clientSSLConfig().getProtocol());
		assertEquals(SSLDBO.CipherGroup.HIGH, clientSSLConfig().getCipherSuiteGroup());
		// the provider could not be set up, so FIPS is not in force
		assertFalse(ClientFIPSController.getInstance().isFIPSEnabled());
		assertFalse(JSSEProviderFactory.isFipsEnabled());
	}
}
