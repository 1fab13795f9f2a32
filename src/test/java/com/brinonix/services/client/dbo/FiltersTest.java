/*
 * Tests log filters and their ordered patterns over a BINARY-protocol session. Patterns added
 * before create are saved with the filter; once it is live, adding, moving, copying and removing
 * patterns through the filter changes the server at once. held rereads the filter and shows each
 * pattern as text#ordinal, where ordinals count from 1 while the filter's index arguments count
 * from 0.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.dbo.FilterPatternDBO;

/** Log filters and their ordered patterns. */
class FiltersTest {
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.BINARY);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	/**
	 * Builds an unsaved pattern tied to the filter, with the FAIL action, for adding to it.
	 */
	private static FilterPattern pattern(Filter filter, String text) {
		FilterPattern pattern = new FilterPattern(conn, filter);
		pattern.setPattern(text);
		pattern.setAction(FilterPatternDBO.Action.FAIL);
		return pattern;
	}

	/** The patterns with their places, as the server holds them. */
	private static List<String> held(Filter filter) throws IOException, ServiceException {
		List<String> texts = new ArrayList<String>();
		for (FilterPattern p : Filter.findByUuid(conn, filter.getUuid()).getPatterns()) {
			// Joins text and place, for example "error" in first place gives "error#1".
			texts.add(p.getPattern() + "#" + p.getFilterOrdinal());
		}
		return texts;
	}

	@Test
	void filtersJob() throws Exception {
		Filter filter = new Filter(conn);
		filter.setName("compiler");
		filter.addPattern(pattern(filter, "error"));
		filter.addPattern(pattern(filter, "warning"));
		filter.create();
		assertNotNull(filter.getUuid());
		// Creation saves both patterns, numbered 1 and 2 in the order they were added.
		assertEquals(List.of("error#1", "warning#2"), held(filter));
		for (FilterPattern p : filter.getPatterns()) {
			assertNotNull(p.getUuid());
			assertEquals(filter.getUuid(), p.getFilterUuid());
		}
		assertEquals(filter.getUuid(), Filter.findByName(conn, "compiler").getUuid());
		assertEquals(1, Filter.findAll(conn).size());

		// Patterns of a live filter change on the server at once.
		filter.addPattern(pattern(filter, "fatal"), 0);
		assertEquals(List.of("fatal#1", "error#2", "warning#3"), held(filter));
		// Moving index 0 to index 2 sends "fatal" to the end and renumbers the rest.
		filter.movePattern(0, 2);
		assertEquals(List.of("error#1", "warning#2", "fatal#3"), held(filter));
		// Copying index 0 to index 1 inserts a second "error" with its own uuid, giving four
		// patterns.
		filter.copyPattern(0, 1);
		assertNotNull(filter.getPattern(1).getUuid());
		assertEquals(List.of("error#1", "error#2", "warning#3", "fatal#4"), held(filter));
		// Removing index 1 drops that copy and brings back three places.
		filter.removePattern(1);
		assertEquals(List.of("error#1", "warning#2", "fatal#3"), held(filter));
		FilterPattern warning = filter.getPattern(1);
		warning.setPattern("warn(ing)?");
		// Updating a pattern's text keeps its place.
		warning.update();
		assertEquals(List.of("error#1", "warn(ing)?#2", "fatal#3"), held(filter));

		filter.setName("gcc");
		filter.setLevel(2);
		filter.update();
		Filter reread = Filter.findByUuid(conn, filter.getUuid());
		assertEquals("gcc", reread.getName());
		assertEquals(2, reread.getLevel());
		assertEquals(3, reread.getPatterns().size());
		assertTrue(filter.getAuditLog().size() >= 2);

		filter.delete();
		// Delete clears the local uuid as well as the server copy.
		assertNull(filter.getUuid());
		assertEquals(0, Filter.findAll(conn).size());
	}

	@Test
	void patternIndexesAreChecked() throws Exception {
		Filter filter = new Filter(conn);
		filter.setName("indexes");
		filter.addPattern(pattern(filter, "one"));
		filter.create();
		// With one pattern only index 0 exists, so 1 and -1 are out of range for moving and
		// copying.
		assertThrows(APIException.class, () -> filter.movePattern(0, 1));
		assertThrows(APIException.class, () -> filter.movePattern(-1, 0));
		assertThrows(APIException.class, () -> filter.copyPattern(1, 0));
		assertThrows(APIException.class, () -> filter.copyPattern(0, 2));
		assertThrows(APIException.class, () -> filter.copyPattern(3));
		// A live filter cannot be created again.
		assertThrows(APIException.class, filter::create);
		// None of the refused calls changed the stored patterns.
		assertEquals(List.of("one#1"), held(filter));
		filter.delete();
		// A deleted filter cannot be updated.
		assertThrows(APIException.class, filter::update);
	}
}
