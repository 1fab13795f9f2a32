/*
 * Builds query filters on the client and runs them through Server.findFiltered against four
 * servers created once: alpha-1, beta-2, beta-3 and Beta-4, with levels 1 to 4. The tests check
 * column lists, AND and OR conditions, case-insensitive LIKE, ordering, limits and total counts.
 * They also check how conditions and filters convert to and from arrays, and which malformed
 * arrays are rejected.
 */
package com.brinonix.services.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.Server;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;

/** The filters and queries the client builds, and the filtered find they drive. */
class QueryFilterTest {

	static final ColumnRef NAME = new ColumnRef("server.name");
	static final ColumnRef LEVEL = new ColumnRef("server.level");

	static ClientTestSupport support;

	@BeforeAll
	static void start() throws Exception {
		support = ClientTestSupport.start();
		APIClientConnection conn = support.login(Protocol.JSON);
		String[] names = { "alpha-1", "beta-2", "beta-3", "Beta-4" };
		for (int i = 0; i < names.length; i++) {
			Server server = new Server(conn);
			server.setName(names[i]);
			// Levels are 1 to 4 in name order, so each condition below selects a known set of
			// servers.
			server.setLevel(i + 1);
			server.create();
		}
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	static List<String> rows(QueryResponse resp) {
		List<String> rows = new ArrayList<>();
		for (Object[] row : resp.getRowData()) {
			rows.add(Arrays.toString(row));
		}
		return rows;
	}

	@Test
	void filteredFindSendsColumnsConditionOrderAndLimit() throws Exception {
		QueryFilter filter = new QueryFilter();
		filter.setColumnList(NAME, LEVEL);
		// Case-insensitive "beta%" matches beta-2, beta-3 and Beta-4; level at least 2 keeps all
		// three; not_in 4 drops Beta-4. That leaves two rows, and descending level with a limit of
		// 1 returns only beta-3.
		filter.setWhere(SqlCond.and(SqlCond.ci(SqlCond.like(NAME, "beta%")), SqlCond.ge(LEVEL, 2), SqlCond.not_in(LEVEL, 4)));
		filter.setOrderByList(new SqlOrderBy(LEVEL, SqlOrderBy.Direction.DESC));
		filter.setLimit(new SqlLimit(0, 1));
		// The same filter is sent over every protocol, and the total counts matching rows before
		// the limit is applied.
		for (Protocol protocol : Protocol.values()) {
			QueryResponse resp = Server.findFiltered(support.login(protocol), filter);
			assertEquals(2, resp.getTotalRows(), protocol.name());
			assertEquals(List.of("[beta-3, 3]"), rows(resp), protocol.name());
		}
	}

	@Test
	void fractionalValueIsComparedAsGiven() throws Exception {
		QueryFilter filter = new QueryFilter();
		filter.setColumnList(NAME);
		// Levels 1 and 2 are below 2.5, so the fraction is not rounded to 2 or 3 before comparing.
		filter.setWhere(SqlCond.lt(LEVEL, 2.5));
		filter.setOrderByList(new SqlOrderBy(LEVEL));
		assertEquals(List.of("[alpha-1]", "[beta-2]"), rows(Server.findFiltered(support.login(Protocol.JSON), filter)));
	}

	@Test
	void orConditionMatchesAndMalformedFiltersAreRejected() throws Exception {
		QueryFilter filter = new QueryFilter();
		filter.setWhere(SqlCond.or(SqlCond.eq(NAME, "alpha-1"), SqlCond.is_null(NAME)));
		filter.setColumnList(NAME);
		// No server has a null name, so only the equality branch of the OR matches.
		assertEquals(List.of("[alpha-1]"), rows(Server.findFiltered(support.login(Protocol.JSON), filter)));
		// Converting to an array and parsing it back keeps the case-insensitive wrapper.
		assertEquals(SqlCond.ci(SqlCond.is_null(NAME)).toString(), SqlCond.parse(SqlCond.ci(SqlCond.is_null(NAME)).toArray()).toString());

		assertThrows(APIException.class, () -> new QueryFilter().fromArray(new Object[4]));
		// An empty array gives null, while a four-element array of nulls throws.
		assertEquals(null, new QueryFilter().fromArray(new Object[0]));
		// factorNegative rewrites NOT_LIKE as NOT(LIKE)
		assertEquals(SqlCond.not(SqlCond.like(NAME, "b%")).toString(), SqlCond.not_like(NAME, "b%").factorNegative().toString());
	}
}
