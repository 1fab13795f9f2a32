package com.brinonix.services.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.GlobalSecurity;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants.Bootstrapfile;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.config.BFClientConf;

/** A new client gets its bfclient.conf from the server, encrypted with the bootstrap password. */
class NewClientBootstrapTest {
	static ClientTestSupport support;
	/** newClient writes the file in the working directory, under the name the server gives. */
	static final File written = new File(BFClientConf.BFCLIENT_CONF);

	@BeforeAll
	static void start() throws Exception {
		// Skipping instead of failing means an existing file is neither overwritten nor deleted by
		// stop.
		assumeFalse(written.exists(), "a bfclient.conf is in the working directory");
		support = ClientTestSupport.start();
	}

	@AfterAll
	static void stop() {
		written.delete();
		if (support != null)
			support.close();
	}

	@Test
	void writesTheFileTheServerSends() throws Exception {
		// The same connection is used for all three attempts.
		APIClientConnection newClient = support.connect(Protocol.BINARY);
		// Until the bootstrap password is set, the server hands out nothing.
		assertThrows(ServiceException.class, () -> newClient.newClient("b00t-Secret", Bootstrapfile.BFCLIENT_CONF));
		assertFalse(written.exists());

		// The settings are changed through a second, logged-in JSON connection.
		GlobalSecurity settings = new GlobalSecurity(support.login(Protocol.JSON));
		settings.setBootStrapPassword("b00t-Secret");
		settings.setPasswordEncryptionEnabled(true);
		settings.update();

		try {
			File file = newClient.newClient("b00t-Secret", Bootstrapfile.BFCLIENT_CONF);
			assertEquals(written.getCanonicalFile(), file.getCanonicalFile());
			BFClientConf conf = BFClientConf.get(file.toURI().toURL());
			// Reading the server's own port back from the file shows that the file came from this
			// server and could be read with the bootstrap password.
			assertEquals(support.getPort(), conf.getServicesTCPPort());
			assertTrue(conf.getPasswordEncryptionEnabled());
		} finally {
			written.delete();
		}
		// A wrong bootstrap password never yields the server's file.
		try {
			newClient.newClient("wrong-Secret", Bootstrapfile.BFCLIENT_CONF);
			// If the call returns without throwing, any file it wrote must lack the server's port
			// entry.
			assertFalse(Files.readString(written.toPath()).contains("bf_services_tcp_port="));
		} catch (ServiceException expected) {
			assertFalse(written.exists());
		} finally {
			written.delete();
		}
	}
}
