/*
 * Exercises system settings, UI page entries, per-user UI filters, time zones, the geo finders and
 * the services-layer list through the client classes. One connection is logged in with the JSON
 * protocol before the tests and closed after them, and every test shares it along with whatever it
 * stores.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;

/** System settings, UI configuration and filters, time zones, geos and the services layer. */
class SettingsTest {
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		// Logs in over JSON, so every call in this class goes through that protocol.
		conn = support.login(Protocol.JSON);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	@Test
	void sysConfigJob() throws Exception {
		assertNull(SysConfig.findByName(conn, "maxBuilds"));
		SysConfig conf = new SysConfig(conn);
		conf.setName("maxBuilds");
		conf.setValue("10");
		conf.setDefaultValue("5");
		// There is no create here: update stores a new named setting, and the name then serves as
		// the key for findByUuid and findById.
		conf.update();
		assertEquals("10", SysConfig.findByUuid(conn, "maxBuilds").getValue());
		SysConfig held = SysConfig.findByName(conn, "maxBuilds");
		assertEquals("10", held.getValue());
		held.setValue("20");
		held.update();
		assertEquals("20", SysConfig.findById(conn, "maxBuilds").getValue());
		assertEquals(1, SysConfig.findAll(conn).size());
		List<AuditLog> log = held.getAuditLog();
		// There are two audit entries, one per update, and the second holds the value 20.
		assertEquals(2, log.size());
		assertTrue(log.get(1).toString().contains("20"));

		SysConfig nameless = new SysConfig(conn);
		nameless.setValue("1");
		// A setting without a name is refused on update.
		assertThrows(APIException.class, nameless::update);
	}

	@Test
	void uiConfigAndUiFiltersJob() throws Exception {
		UIConfig page = new UIConfig(conn);
		page.setTitle("Builds");
		page.setAction("builds.do");
		page.setIsVisible(true);
		page.create();
		assertNotNull(page.getUuid());
		assertEquals("builds.do", UIConfig.findByTitle(conn, "Builds").getAction());
		page.setIsEnabled(false);
		page.update();
		assertFalse(UIConfig.findByUuid(conn, page.getUuid()).getIsEnabled());
		assertEquals(1, UIConfig.findAll(conn).size());
		// Creating an already-created page again is refused.
		assertThrows(APIException.class, page::create);
		page.delete(conn, page.getUuid());
		assertTrue(UIConfig.findAll(conn).isEmpty());

		UIFilter filter = new UIFilter(conn);
		// The filter belongs to the logged-in user, whose uuid the connection holds.
		filter.setUserUuid(conn.getUserUuid());
		filter.setAction("builds.do");
		filter.setFilter("state=RUNNING");
		filter.create();
		assertEquals(filter.getUuid(), UIFilter.findByAction(conn, "builds.do").get(0).getUuid());
		// An action with no filters yields an empty list, not null.
		assertTrue(UIFilter.findByAction(conn, "projects.do").isEmpty());
		filter.setFilter("state=FAILED");
		filter.update();
		assertEquals("state=FAILED", UIFilter.findByUuid(conn, filter.getUuid()).getFilter());
		filter.delete();
		// delete clears the wrapper's uuid, so the later update is refused.
		assertNull(filter.getUuid());
		assertTrue(UIFilter.findAll(conn).isEmpty());
		assertThrows(APIException.class, filter::update);
		assertThrows(APIException.class, () -> UIFilter.deleteByUuid(conn, ""));
	}

	@Test
	@SuppressWarnings("deprecation")
	void timeZonesGeosAndServicesLayers() throws Exception {
		List<TimeZone> zones = TimeZone.findAll(conn);
		assertTrue(zones.stream().anyMatch(z -> z.getZoneId().equals("Europe/Paris")));
		TimeZone tokyo = TimeZone.findById(conn, "Asia/Tokyo");
		// The offset is in milliseconds: 9 × 3600 × 1000 = 32,400,000.
		assertEquals(9 * 3600 * 1000, tokyo.getGmtOffset());
		// An unknown zone id yields null; an empty one is refused.
		assertNull(TimeZone.findById(conn, "Nowhere/Special"));
		assertThrows(APIException.class, () -> TimeZone.findById(conn, ""));

		// Geos are gone from this version: the calls stay, and find nothing.
		assertTrue(Geo.findAll(conn).isEmpty());
		assertNull(Geo.findByLocation(conn, "Europe"));

		List<ServicesLayer> layers = ServicesLayer.findAll(conn);
		assertEquals(1, layers.size());
		// There is one services layer, and it is on the support instance's port.
		assertEquals(support.getPort(), layers.get(0).getServicesLayerDBO().getPort());
		// A second findAll returns the same uuid, so the entry stays the same across calls.
		assertEquals(layers.get(0).getServicesLayerDBO().getUuid(), ServicesLayer.findAll(conn).get(0).getServicesLayerDBO().getUuid());
	}
}
