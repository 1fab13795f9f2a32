/*
 * Stand-in for the services-layer server (not the real engine): its report engine. The real server
 * renders reports with a report designer; this one works a report's rows out of the objects the
 * stand-in holds and draws its charts as SVG files, fetched out of band.
 */
package com.brinonix.services.server.schedule;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.BuildDBO;
import com.brinonix.services.common.dbo.ProjectDBO;
import com.brinonix.services.common.dbo.ReportColumnDBO;
import com.brinonix.services.common.dbo.ReportDBO;
import com.brinonix.services.common.dbo.ReportFieldDBO;
import com.brinonix.services.common.dbo.ReportFilterDBO;
import com.brinonix.services.common.dbo.ResultDBO;
import com.brinonix.services.common.dbo.ServerDBO;
import com.brinonix.services.common.dbo.StaticColumnDBO;
import com.brinonix.services.common.dbo.StepDBO;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.project.ProjectHandler;
import com.brinonix.services.server.session.SessionCommands;
import com.brinonix.services.server.store.ObjectStore;

/**
 * Reports over the objects held: a data set is the objects of one class (builds, projects, steps,
 * servers), its static columns are their fields ("build.tag", read by getTag()) and a count of
 * them ("build.count"). A report's rows are the objects its filters let through, one per object
 * or one per group of its group fields, in the order of its sort fields. The legacy analysis of a
 * project is worked out from its builds and their results.
 */
final class Reports {

	/** The data sets the stand-in holds objects for: data set, column prefix, class. */
	private static final Object[][] DATA_SETS = {
		{ ReportDBO.DataSet.BUILD, "build", BuildDBO.class },
		{ ReportDBO.DataSet.PROJECT, "project", ProjectDBO.class },
		{ ReportDBO.DataSet.STEP, "step", StepDBO.class },
		{ ReportDBO.DataSet.RESOURCE, "server", ServerDBO.class },
	};

	private final Main server;

	Reports(Main server) {
		this.server = server;
	}

	Map<String, Object> handle(ServerSession session, APIRequest req, ObjectStore store) throws ServiceException {
		switch (req.getCommand()) {
		case APIConstants.COMMAND_REPORT_IS_ENABLED:
			return ScheduleHandler.answer("report.enabled", Boolean.TRUE);
		case APIConstants.COMMAND_DATASOURCE_STATIC_GET_ALL_COLUMNS:
			return ScheduleHandler.answer("dataSet.columns.LIST", allColumns());
		case APIConstants.COMMAND_DATASOURCE_STATIC_GET_COLUMNS:
			return ScheduleHandler.answer("dataSet.columns.LIST", new ArrayList<StaticColumnDBO>(columns(ReportDBO.DataSet.fromDB(req.getChar("dataSource.dataset", ' '))).values()));
		case APIConstants.COMMAND_REPORT_ADD:
			return withParts(save(store, session, req));
		case APIConstants.COMMAND_REPORT_FIND_ID: {
			ReportDBO report = store.get(ReportDBO.class, req.getString("report.id"));
			return (report != null) ? withParts(report) : new LinkedHashMap<String, Object>();
		}
		case APIConstants.COMMAND_REPORT_FIND_ALL_UID:
			return findAll(store, session, req.getBoolean("report.isPublic", false));
		case APIConstants.COMMAND_REPORT_DELETE:
			store.delete(ReportDBO.class, report(store, req.getString("report.id")).getUuid(), session.getUserUuid());
			return new LinkedHashMap<String, Object>();
		case APIConstants.COMMAND_REPORT_RENDER:
			return render(store, req);
		case APIConstants.COMMAND_REPORT_LEGACY_ANALYZE_PROJ:
			return analyzeProject(store, store.held(ProjectDBO.class, req.getString("project.uuid")).getUuid());
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------------------ columns

	private static Class<?> typeOf(ReportDBO.DataSet ds) {
		for (Object[] set : DATA_SETS) {
			if (set[0] == ds) {
				return (Class<?>) set[2];
			}
		}
		return null;
	}

	/** The static columns of a data set, by key; none for a data set the stand-in holds no objects of. */
	private static Map<String, StaticColumnDBO> columns(ReportDBO.DataSet ds) {
		Map<String, StaticColumnDBO> columns = new LinkedHashMap<String, StaticColumnDBO>();
		for (Object[] set : DATA_SETS) {
			if (set[0] != ds) {
				continue;
			}
			for (Map.Entry<String, Method> field : fields((String) set[1], (Class<?>) set[2]).entrySet()) {
				Class<?> type = field.getValue().getReturnType();
				ReportColumnDBO.DataType dataType = (type == int.class || type == long.class || type == short.class) ? ReportColumnDBO.DataType.INTEGER
						: (type == double.class || type == float.class) ? ReportColumnDBO.DataType.FLOAT
						: (type == char.class) ? ReportColumnDBO.DataType.CHAR : ReportColumnDBO.DataType.STRING;
				columns.put(field.getKey(), column(field.getKey(), dataType, false));
			}
			String count = set[1] + ".count";
			columns.put(count, column(count, ReportColumnDBO.DataType.INTEGER, true));
		}
		return columns;
	}

	private static List<StaticColumnDBO> allColumns() {
		List<StaticColumnDBO> all = new ArrayList<StaticColumnDBO>();
		for (Object[] set : DATA_SETS) {
			all.addAll(columns((ReportDBO.DataSet) set[0]).values());
		}
		return all;
	}

	/** A column is named by its key. */
	private static StaticColumnDBO column(String key, ReportColumnDBO.DataType type, boolean aggregate) {
		StaticColumnDBO col = new StaticColumnDBO();
		col.setName(key);
		col.setDataType(type);
		col.setIsAggregate(aggregate);
		return col;
	}

	/** The plain fields of a class (text, numbers, flags, enums), by column key. */
	private static Map<String, Method> fields(String prefix, Class<?> type) {
		Map<String, Method> fields = new LinkedHashMap<String, Method>();
		for (Method m : type.getMethods()) {
			Class<?> r = m.getReturnType();
			String name = m.getName();
			int skip = name.startsWith("get") ? 3 : (name.startsWith("is") && r == boolean.class) ? 2 : 0;
			if (skip == 0 || name.length() == skip || m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())
					|| m.isAnnotationPresent(Deprecated.class) || name.equals("getClass") || name.equals("getTypeKey")
					|| !(r.isPrimitive() || r == String.class || r.isEnum()) || r == void.class) {
				continue;
			}
			String field = name.substring(skip).replaceAll("([a-z0-9])([A-Z])", "$1.$2").toLowerCase(Locale.ROOT);
			fields.put(prefix + "." + field, m);
		}
		return fields;
	}

	// ------------------------------------------------------------------------------ reports

	private static ReportDBO report(ObjectStore store, String uuid) throws APIException {
		return store.held(ReportDBO.class, uuid);
	}

	/** A new report is its user's; a held one is replaced. Its fields must be columns of its data set. */
	private ReportDBO save(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		ReportDBO report = ScheduleHandler.decode(new ReportDBO(), req, "report.DBO", session);
		if (report.getDataSet() == null) {
			throw APIException.invalid(ReportDBO.TYPE_KEY, "dataSet");
		}
		Map<String, StaticColumnDBO> columns = columns(report.getDataSet());
		List<ReportFieldDBO> fields = new ArrayList<ReportFieldDBO>();
		Object[] list = req.getArray("report.columns");
		for (Object o : (list != null) ? list : new Object[0]) {
			ReportFieldDBO field = new ReportFieldDBO().fromArray((Object[]) o);
			StaticColumnDBO col = columns.get(field.getId());
			if (col == null) {
				throw APIException.invalid(ReportFieldDBO.TYPE_KEY, "UUID");
			}
			field.setColumn(col);
			fields.add(field);
		}
		List<ReportFilterDBO> filters = new ArrayList<ReportFilterDBO>();
		list = req.getArray("report.filters");
		for (Object o : (list != null) ? list : new Object[0]) {
			ReportFilterDBO filter = new ReportFilterDBO().fromArray((Object[]) o);
			if (!columns.containsKey(filter.getLeftColumn()) || filter.getOperator() == null) {
				throw APIException.invalid(ReportFilterDBO.TYPE_KEY, "Column");
			}
			filters.add(filter);
		}
		if (TextUtils.isEmpty(report.getUuid())) {
			report.setUserId(session.getUserUuid());
		} else {
			report.setUserId(report(store, report.getUuid()).getUserId());
		}
		report.setFields(fields);
		report.setFilters(filters);
		store.put(report, session.getUserUuid());
		for (ReportFilterDBO filter : filters) {
			filter.setReportId(report.getUuid());
		}
		return report;
	}

	private static Map<String, Object> withParts(ReportDBO report) {
		Map<String, Object> resp = ScheduleHandler.answer("report.DBO", report);
		resp.put("report.columns", (report.getFields() != null) ? report.getFields() : new ArrayList<ReportFieldDBO>());
		resp.put("report.filters", (report.getFilters() != null) ? report.getFilters() : new ArrayList<ReportFilterDBO>());
		return resp;
	}

	/** The public reports, or the session user's own. */
	private static Map<String, Object> findAll(ObjectStore store, ServerSession session, boolean isPublic) {
		List<ReportDBO> found = new ArrayList<ReportDBO>();
		for (ReportDBO report : store.list(ReportDBO.class)) {
			if (isPublic ? report.isPublic() : ScheduleHandler.same(session.getUserUuid(), report.getUserId())) {
				found.add(report);
			}
		}
		return ScheduleHandler.answer("report.LIST", found);
	}

	// ------------------------------------------------------------------------------ running

	/**
	 * A table report answers the page of rows asked for ("report.table"); a chart report is drawn
	 * and kept as a file for the client to fetch ("file.uuid").
	 */
	private Map<String, Object> render(ObjectStore store, APIRequest req) throws ServiceException {
		ReportDBO report = report(store, req.getString("report.id"));
		List<ReportFieldDBO> shown = placed(report, "index");
		List<Object[]> rows = rows(store, report, shown);
		if (report.getFormat() == null || report.getFormat() == ReportDBO.Format.TABLE) {
			int from = Math.min(Math.max(req.getInt("report.rowOffset", 0), 0), rows.size());
			int count = req.getInt("report.rowCount", rows.size());
			rows = rows.subList(from, (count > 0) ? Math.min(from + count, rows.size()) : rows.size());
			return ScheduleHandler.answer("report.table", rows.toArray());
		}
		byte[] svg = chart(report, shown, rows).getBytes(StandardCharsets.UTF_8);
		String name = (TextUtils.isEmpty(report.getName()) ? report.getUuid() : report.getName()) + ".svg";
		return ScheduleHandler.answer("file.uuid", SessionCommands.of(server).keepFile(name, svg));
	}

	/** The fields of a report placed by index (shown), group index or sort index, in that order. */
	private static List<ReportFieldDBO> placed(ReportDBO report, String by) {
		List<ReportFieldDBO> placed = new ArrayList<ReportFieldDBO>();
		for (ReportFieldDBO field : (report.getFields() != null) ? report.getFields() : new ArrayList<ReportFieldDBO>()) {
			if (place(field, by) >= 0) {
				placed.add(field);
			}
		}
		placed.sort(Comparator.comparingInt(f -> place(f, by)));
		return placed;
	}

	private static int place(ReportFieldDBO field, String by) {
		return by.equals("index") ? field.getIndex() : by.equals("group") ? field.getGroupIndex() : field.getSortIndex();
	}

	/** The report's rows: values of the shown fields, for each object or group of objects. */
	private static List<Object[]> rows(ObjectStore store, ReportDBO report, List<ReportFieldDBO> shown) throws APIException {
		Class<?> type = typeOf(report.getDataSet());
		List<Object[]> rows = new ArrayList<Object[]>();
		if (type == null) {
			return rows;
		}
		String prefix = (String) DATA_SETS[indexOf(report.getDataSet())][1];
		Map<String, Method> fields = fields(prefix, type);
		Map<List<Object>, List<Object>> groups = new LinkedHashMap<List<Object>, List<Object>>();
		List<ReportFieldDBO> groupBy = placed(report, "group");
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<Object> held = new ArrayList<Object>((List) store.list((Class) type));
		for (Object dbo : held) {
			if (passes(report, fields, dbo)) {
				List<Object> key = new ArrayList<Object>();
				for (ReportFieldDBO field : groupBy) {
					key.add(value(fields, dbo, field.getId()));
				}
				if (groupBy.isEmpty()) {
					key.add(dbo);
				}
				groups.computeIfAbsent(key, k -> new ArrayList<Object>()).add(dbo);
			}
		}
		for (List<Object> group : groups.values()) {
			Object[] row = new Object[shown.size()];
			for (int i = 0; i < row.length; i++) {
				String id = shown.get(i).getId();
				row[i] = id.equals(prefix + ".count") ? (Object) group.size() : value(fields, group.get(0), id);
			}
			rows.add(row);
		}
		List<ReportFieldDBO> sortBy = placed(report, "sort");
		Comparator<Object[]> order = null;
		List<String> shownIds = new ArrayList<String>();
		shown.forEach(field -> shownIds.add(field.getId()));
		for (ReportFieldDBO field : sortBy) {
			// A sort field sorts by the shown field of its column, which may be another field.
			int col = shownIds.indexOf(field.getId());
			if (col < 0) {
				continue;
			}
			Comparator<Object[]> next = (a, b) -> compare(a[col], b[col]);
			next = (field.getSortDir() == ReportFieldDBO.SortDirection.DESCENDING) ? next.reversed() : next;
			order = (order == null) ? next : order.thenComparing(next);
		}
		if (order != null) {
			rows.sort(order);
		}
		if (report.getFetchLimit() > 0 && rows.size() > report.getFetchLimit()) {
			rows = new ArrayList<Object[]>(rows.subList(0, report.getFetchLimit()));
		}
		return rows;
	}

	private static int indexOf(ReportDBO.DataSet ds) {
		for (int i = 0; i < DATA_SETS.length; i++) {
			if (DATA_SETS[i][0] == ds) {
				return i;
			}
		}
		return -1;
	}

	/** A field's value as the protocols carry it (enums and chars as text); null for the count. */
	private static Object value(Map<String, Method> fields, Object dbo, String key) {
		Method m = fields.get(key);
		if (m == null) {
			return null;
		}
		try {
			Object v = m.invoke(dbo);
			return (v instanceof Enum) ? ((Enum<?>) v).name() : (v instanceof Character) ? String.valueOf(v) : v;
		} catch (ReflectiveOperationException roe) {
			return null;
		}
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return (a == null) ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	/** Whether an object passes every filter of the report. */
	private static boolean passes(ReportDBO report, Map<String, Method> fields, Object dbo) {
		for (ReportFilterDBO filter : (report.getFilters() != null) ? report.getFilters() : new ArrayList<ReportFilterDBO>()) {
			Object left = value(fields, dbo, filter.getLeftColumn());
			String right = filter.getRightExpr();
			Object rightValue = (left instanceof Number) ? number(right) : right;
			boolean ok;
			switch (filter.getOperator()) {
			case EQUALS: ok = compare(left, rightValue) == 0; break;
			case NOT_EQUALS: ok = compare(left, rightValue) != 0; break;
			case GREATER_THAN: ok = compare(left, rightValue) > 0; break;
			case GREATER_THAN_EQUALS: ok = compare(left, rightValue) >= 0; break;
			case LESS_THAN: ok = compare(left, rightValue) < 0; break;
			case LESS_THAN_EQUALS: ok = compare(left, rightValue) <= 0; break;
			case LIKE: ok = like(left, right); break;
			case NOT_LIKE: ok = !like(left, right); break;
			case NOT_IN: ok = !in(left, right); break;
			default: ok = in(left, right); break; // IN, PROJECT_IN, BUILD_IN: one of a comma list
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private static Object number(String text) {
		try {
			return Double.valueOf(text.trim());
		} catch (RuntimeException e) {
			return text;
		}
	}

	/** SQL's LIKE: % any text, _ any one character. */
	private static boolean like(Object value, String pattern) {
		if (value == null || pattern == null) {
			return false;
		}
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return String.valueOf(value).matches(re.toString());
	}

	private static boolean in(Object value, String list) {
		if (value == null || list == null) {
			return false;
		}
		for (String item : list.split(",")) {
			if (compare(value, (value instanceof Number) ? number(item) : item.trim()) == 0) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------------------- legacy

	/**
	 * The legacy analysis of a project: data1 a row per build (tag, state, result, start time,
	 * duration), data2 a row per step (description, runs, failed runs, mean duration) over the
	 * results of those builds.
	 */
	private static Map<String, Object> analyzeProject(ObjectStore store, String projectUuid) {
		List<Object[]> builds = new ArrayList<Object[]>();
		List<String> buildUuids = new ArrayList<String>();
		for (BuildDBO build : ProjectHandler.buildsOf(store, projectUuid)) {
			builds.add(new Object[] { build.getTag(), build.getState().name(), build.getResult().name(), build.getStartTime(), build.getDuration() });
			buildUuids.add(build.getUuid());
		}
		List<Object[]> steps = new ArrayList<Object[]>();
		for (StepDBO step : ProjectHandler.stepsOf(store, projectUuid)) {
			int runs = 0;
			int failed = 0;
			int time = 0;
			for (ResultDBO result : store.list(ResultDBO.class)) {
				if (buildUuids.contains(result.getBuildUuid()) && step.getUuid().equals(result.getStepUuid())) {
					runs++;
					failed += (result.getResult() == ResultDBO.StepResult.FAILED) ? 1 : 0;
					time += result.getDuration();
				}
			}
			steps.add(new Object[] { step.getDescription(), runs, failed, (runs > 0) ? time / runs : 0 });
		}
		Map<String, Object> resp = ScheduleHandler.answer("report.legacy.data1", new QueryResponse(builds.size(), builds));
		resp.put("report.legacy.data2", new QueryResponse(steps.size(), steps));
		return resp;
	}

	// ------------------------------------------------------------------------------- charts

	/**
	 * The chart as SVG: each row's first text field is its label and its first number (else 1) its
	 * value; bars, a line through the points, or pie slices as the report's format says.
	 */
	private static String chart(ReportDBO report, List<ReportFieldDBO> shown, List<Object[]> rows) {
		int labelCol = -1;
		int valueCol = -1;
		for (int i = 0; i < shown.size(); i++) {
			boolean numeric = shown.get(i).getColumn() != null && shown.get(i).getColumn().isNumeric();
			if (numeric && valueCol < 0) {
				valueCol = i;
			} else if (!numeric && labelCol < 0) {
				labelCol = i;
			}
		}
		double total = 0;
		double max = 0;
		double[] values = new double[rows.size()];
		for (int i = 0; i < values.length; i++) {
			Object v = (valueCol >= 0) ? rows.get(i)[valueCol] : null;
			values[i] = (v instanceof Number) ? ((Number) v).doubleValue() : 1;
			total += values[i];
			max = Math.max(max, values[i]);
		}
		int width = 600;
		int height = 400;
		StringBuilder svg = new StringBuilder();
		svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(width).append("\" height=\"").append(height).append("\">\n");
		svg.append("<title>").append(xml(TextUtils.isEmpty(report.getTitle()) ? report.getName() : report.getTitle())).append("</title>\n");
		double angle = 0;
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			String label = (labelCol >= 0) ? String.valueOf(rows.get(i)[labelCol]) : String.valueOf(i + 1);
			double slot = (double) width / values.length;
			double x = slot * i + slot / 2;
			double y = height - 40 - ((max > 0) ? values[i] / max * (height - 80) : 0);
			if (report.getFormat() == ReportDBO.Format.PIE_CHART) {
				double sweep = (total > 0) ? values[i] / total * 2 * Math.PI : 0;
				double r = height / 2.0 - 20;
				svg.append(String.format(Locale.ROOT, "<path d=\"M%d,%d L%.1f,%.1f A%.1f,%.1f 0 %d,1 %.1f,%.1f Z\" fill=\"hsl(%d,60%%,55%%)\"><title>%s: %s</title></path>%n",
						width / 2, height / 2, width / 2 + r * Math.cos(angle), height / 2 + r * Math.sin(angle), r, r, sweep > Math.PI ? 1 : 0,
						width / 2 + r * Math.cos(angle + sweep), height / 2 + r * Math.sin(angle + sweep), (i * 67) % 360, xml(label), number(values[i])));
				angle += sweep;
			} else if (report.getFormat() == ReportDBO.Format.LINE_CHART) {
				line.append(line.length() == 0 ? "" : " ").append(String.format(Locale.ROOT, "%.1f,%.1f", x, y));
				svg.append(String.format(Locale.ROOT, "<circle cx=\"%.1f\" cy=\"%.1f\" r=\"3\"><title>%s: %s</title></circle>%n", x, y, xml(label), number(values[i])));
			} else {
				svg.append(String.format(Locale.ROOT, "<rect x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\" fill=\"steelblue\"><title>%s: %s</title></rect>%n",
						x - slot / 3, y, slot * 2 / 3, height - 40 - y, xml(label), number(values[i])));
			}
			if (report.getFormat() != ReportDBO.Format.PIE_CHART) {
				svg.append(String.format(Locale.ROOT, "<text x=\"%.1f\" y=\"%d\" text-anchor=\"middle\">%s</text>%n", x, height - 20, xml(label)));
			}
		}
		if (line.length() > 0) {
			svg.append("<polyline fill=\"none\" stroke=\"steelblue\" points=\"").append(line).append("\"/>\n");
		}
		return svg.append("</svg>\n").toString();
	}

	private static String number(double v) {
		return (v == Math.rint(v)) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static String xml(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
