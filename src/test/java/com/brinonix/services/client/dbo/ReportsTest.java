/*
 * Tests reports over the project data set through a JSON-protocol session. start stores four
 * projects, Alpha and Beta sharing one tag and Gamma and Skip each having their own, so grouped
 * counts can be checked by hand. projectsByTag builds an unsaved report that counts projects by
 * tag without Skip; the tests save it, run it as a table with and without paging, draw it as an
 * SVG bar chart fetched as a file, check how group and sort fields are ordered, run the legacy
 * project analysis, and expect bad reports to be refused.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.ReportDBO;
import com.brinonix.services.common.dbo.ReportFieldDBO;
import com.brinonix.services.common.dbo.ReportFilterDBO;

/** Reports over the projects the server holds: columns, filters, a table and a chart. */
class ReportsTest {
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.JSON);
		// Each pair is a project name and its tag.
		for (String[] p : new String[][] { { "Alpha", "N_$B" }, { "Beta", "N_$B" }, { "Gamma", "R_$B" }, { "Skip", "X_$B" } }) {
			Project project = new Project(conn);
			project.setName(p[0]);
			project.setTag(p[1]);
			project.create();
		}
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	/**
	 * Picks a column by id from a column list and fails the test with that id when none matches.
	 */
	private static ReportColumn column(List<ReportColumn> columns, String id) {
		for (ReportColumn c : columns) {
			if (c.getColumnId().equals(id)) {
				return c;
			}
		}
		throw new AssertionError("no column " + id);
	}

	/** Projects counted by tag, but for the one named Skip, the tags in descending order. */
	private static Report projectsByTag() throws IOException, ServiceException {
		Report report = new Report(conn);
		report.setName("tags");
		report.setTitle("Projects by tag");
		report.setFormat(ReportDBO.Format.TABLE);
		// The data set must be set before getAvailableColumns, which throws without one.
		report.setDataSet(ReportDBO.DataSet.PROJECT);
		List<ReportColumn> available = report.getAvailableColumns();
		ReportColumn tag = column(available, "project.tag");
		// Tag is field 0, the only group and the first sort, in descending order.
		tag.setIdx(0);
		tag.setGroup(0);
		tag.setSort(0);
		tag.setSortDir(ReportFieldDBO.SortDirection.DESCENDING);
		// Count is an aggregate column, so each tag group gives one counted row.
		ReportColumn count = column(available, "project.count");
		assertTrue(count.isAggregate());
		count.setIdx(1);
		report.setFields(List.of(tag, count));
		ReportFilter notSkip = new ReportFilter(new ReportFilterDBO());
		notSkip.setLeftColumn("project.name");
		notSkip.setOperator(ReportFilterDBO.Operator.NOT_EQUALS);
		// Leaves out the project named Skip, so its tag never appears in the results.
		notSkip.setRightExpr("Skip");
		report.setFilters(List.of(notSkip));
		return report;
	}

	@Test
	void reportsJob() throws Exception {
		Report report = projectsByTag();
		report.create();
		assertNotNull(report.getId());
		Report found = Report.findByUuid(conn, report.getId());
		assertEquals("Projects by tag", found.getTitle());
		assertEquals(2, found.getFields().size());
		assertEquals("project.tag", found.getSortFields().get(0).getColumnId());
		assertEquals(ReportFilterDBO.Operator.NOT_EQUALS, found.getFilters().get(0).getOperator());
		assertTrue(Report.findAll(conn, false).stream().anyMatch(r -> r.getId().equals(report.getId())));

		Object[] rows = found.runTableReport();
		// Trace: Alpha and Beta give "N_$B" a count of 2, Gamma gives "R_$B" a count of 1, Skip is
		// filtered out, and descending order puts "R_$B" first.
		assertEquals(2, rows.length);
		assertArrayEquals(new Object[] { "R_$B", 1 }, numbersAsInts((Object[]) rows[0]));
		assertArrayEquals(new Object[] { "N_$B", 2 }, numbersAsInts((Object[]) rows[1]));
		found.setPageLimit(1);
		// With one row a page, page 2 holds the second row, "N_$B".
		found.setPageNo(2);
		assertEquals("N_$B", ((Object[]) found.runTableReport()[0])[0]);

		// As a bar chart it is drawn by the server and fetched as a file.
		report.setFormat(ReportDBO.Format.BAR_CHART);
		report.setLocation(ReportDBO.PUBLIC);
		report.update();
		assertTrue(Report.findAll(conn, true).stream().anyMatch(r -> r.getId().equals(report.getId())));
		String svg;
		// runChartReport gives what recvFile takes to open the drawn file; the stream is closed
		// when the block ends.
		try (InputStream in = conn.recvFile(report.runChartReport())) {
			svg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(svg.startsWith("<svg"));
		assertTrue(svg.contains("<title>Projects by tag</title>"));
		// Each bar is labelled tag and count, and the filtered-out tag does not appear.
		assertTrue(svg.contains("N_$B: 2") && svg.contains("R_$B: 1") && !svg.contains("X_$B"));

		String id = report.getId();
		report.delete();
		assertNull(Report.findByUuid(conn, id));
	}

	@Test
	void groupAndSortFieldsAreAddedAfterTheFields() throws Exception {
		Report report = new Report(conn);
		report.setName("names");
		report.setDataSet(ReportDBO.DataSet.PROJECT);
		ReportColumn name = column(report.getAvailableColumns(), "project.name");
		name.setIdx(0);
		report.setFields(List.of(name));
		// Tag is not one of the fields but is given as a group field after setFields, and the
		// grouping still takes effect.
		ReportColumn tag = column(report.getAvailableColumns(), "project.tag");
		tag.setGroup(0);
		report.setGroupFields(List.of(tag));
		// Sort columns and directions are parallel arrays; arrays of different lengths throw
		// IllegalArgumentException.
		report.setSortFields(new String[] { "project.name" }, new String[] { "DESCENDING" });
		report.create();
		// One row a tag, named by its first project, the names in descending order.
		Object[] rows = report.runTableReport();
		assertArrayEquals(new Object[] { "Skip", "Gamma", "Alpha" }, new Object[] { ((Object[]) rows[0])[0], ((Object[]) rows[1])[0], ((Object[]) rows[2])[0] });
	}

	@Test
	void sortAndGroupFieldsComeInTheirIndexOrder() throws Exception {
		Report report = new Report(conn);
		report.setDataSet(ReportDBO.DataSet.PROJECT);
		ReportColumn name = column(report.getAvailableColumns(), "project.name");
		name.setIdx(0);
		// Group and sort numbers decide the order, so tag with 0 comes before name with 2 and 1 in
		// both lists, though name has the lower field index; the report is never saved.
		name.setGroup(2);
		name.setSort(1);
		ReportColumn tag = column(report.getAvailableColumns(), "project.tag");
		tag.setIdx(1);
		tag.setGroup(0);
		tag.setSort(0);
		report.setFields(List.of(name, tag));
		assertEquals(List.of("project.tag", "project.name"), report.getGroupFields().stream().map(ReportColumn::getColumnId).toList());
		assertEquals(List.of("project.tag", "project.name"), report.getSortFields().stream().map(ReportColumn::getColumnId).toList());
	}

	@Test
	void legacyProjectAnalysis() throws Exception {
		Project project = ProjectsTest.project(conn, "Analyzed", "make", "make test");
		// Fires a build of the two-step project and cancels it, so the analysis has one build to
		// report.
		project.fire().cancel();
		QueryResponse[] analysis = Report.legacyProjectAnalyze(conn, project.getUuid());
		assertEquals(1, analysis[0].getTotalRows());
		assertEquals("FAILED", analysis[0].getRowData().get(0)[2]);
		// Row 1 of the second result is the "make test" step, with three zero counts.
		assertArrayEquals(new Object[] { "make test", 0, 0, 0 }, numbersAsInts(analysis[1].getRowData().get(1)));
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> Report.legacyProjectAnalyze(conn, "no-such-project")).getMessageKey());
		project.delete();
	}

	/**
	 * Works on a copy, so the row passed in is not changed, and turns every Number into an int so
	 * it can equal int literals whatever numeric type the row holds.
	 */
	private static Object[] numbersAsInts(Object[] row) {
		Object[] out = row.clone();
		for (int i = 0; i < out.length; i++) {
			if (out[i] instanceof Number) {
				out[i] = ((Number) out[i]).intValue();
			}
		}
		return out;
	}

	@Test
	void badReportsAreRejected() throws Exception {
		Report report = new Report(conn);
		// A null data set is refused, columns cannot be listed without a data set, and an unsaved
		// report cannot be run.
		assertThrows(APIException.class, () -> report.setDataSet(null));
		assertThrows(ServiceException.class, report::getAvailableColumns);
		assertThrows(APIException.class, report::runTableReport);

		// A column of another data set, or a filter on an unknown column, is refused by the server.
		Report mixed = projectsByTag();
		// Changing the data set after the fields are chosen leaves project columns on a STEP
		// report.
		mixed.setDataSet(ReportDBO.DataSet.STEP);
		assertThrows(APIException.class, mixed::create);
		Report badFilter = projectsByTag();
		badFilter.getFilters().get(0).setLeftColumn("project.nothing");
		assertThrows(APIException.class, badFilter::create);
		assertThrows(IllegalArgumentException.class, () -> badFilter.setSortFields(new String[] { "project.tag" }, new String[0]));
	}
}
