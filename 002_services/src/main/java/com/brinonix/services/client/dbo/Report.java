/*
 * Client-side wrapper around a ReportDBO that talks to the report service over an
 * APIClientConnection. Every remote operation except legacyProjectAnalyze first calls isEnabled,
 * which makes its own round trip and throws if reporting is off. Each operation then opens a
 * command with request, adds entries with writeEntry, and sends it with call, which returns the
 * response. Responses that describe a report are rebuilt by readReportDBO, which attaches its
 * columns and filters. Property accessors delegate to the wrapped DBO, while pageLimit and pageNo
 * stay on this object and only shape the row window that runTableReport asks for.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.ReportException;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.ReportDBO;
import com.brinonix.services.common.dbo.ReportFieldDBO;
import com.brinonix.services.common.dbo.ReportFilterDBO;
import com.brinonix.services.common.dbo.XmlDataSetDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Report implements Serializable {
    private static final long                           serialVersionUID = -2708418721743643778L;
    public static final Class<Build   >                 CLASS            = Build.class;

    /**
     * Used for every server call; the constructor also reads the user uuid from it.
     */
    private final APIClientConnection conn;

    /**
     * Replaced by the server's reply in create; every property accessor reads and writes this DBO.
     */
    private ReportDBO                 report                   = new ReportDBO();
    private int                       pageLimit                = 20;
    /**
     * One-based page number; with the defaults, runTableReport asks for rows 0 to 19.
     */
    private int                       pageNo                   = 1;

    /**
     * Reset to null by setDataSet whenever the data set is anything other than XML.
     */
    private XmlDataSetDBO ds;

    // API

    public Report(APIClientConnection conn) throws ServiceException, IOException {
        this(conn, null);
    }

    /**
     * A null report becomes an empty DBO, and the user id from the connection is written onto
     * whichever DBO is kept, so a DBO passed in is modified.
     */
    Report(APIClientConnection conn, ReportDBO report) throws ServiceException, IOException {
        if (report == null)   report = new ReportDBO(); 
        this.conn   = conn;
        this.report = report;
        report.setUserId(conn.getUserUuid());
    }

    ReportDBO getReportDBO() {
        return report;
    }

    /**
     * An absent flag reads as false. A disabled service is reported by the exception, so a normal
     * return is always true.
     */
    static boolean isEnabled(APIClientConnection conn) throws ServiceException, IOException {
        conn.request(APIConstants.COMMAND_REPORT_IS_ENABLED);
		boolean enabled = conn.call().getBoolean("report.enabled", false);
		if ( enabled == false ) throw ReportException.disabled();
		return true;
    }

    /**
     * Skips the enabled check, unlike the other calls. The two result sets come back in fixed
     * order: data1 at index 0 and data2 at index 1.
     */
    public static QueryResponse[] legacyProjectAnalyze(APIClientConnection conn, String projectUuid) throws ServiceException, IOException {
        conn.request(APIConstants.COMMAND_REPORT_LEGACY_ANALYZE_PROJ);
        conn.writeEntry("project.uuid", projectUuid);
        QueryResponse[] resps = new QueryResponse[2];
        APIRequest resp = conn.call();
        resps[0] = resp.getFilterResults("report.legacy.data1");
        resps[1] = resp.getFilterResults("report.legacy.data2");
        return resps;
    }
    
    // READ

    public static Report findByUuid(APIClientConnection conn, String reportId) throws ServiceException, IOException {
        isEnabled(conn);
        conn.request(APIConstants.COMMAND_REPORT_FIND_ID);
        conn.writeEntry("report.id", reportId);
        ReportDBO dbo = readReportDBO(conn.call());
        return dbo == null ? null : new Report(conn, dbo);
    }


    public static void delete(APIClientConnection conn, String reportId) throws ServiceException, IOException {
        isEnabled(conn);
        conn.request(APIConstants.COMMAND_REPORT_DELETE);
        conn.writeEntry("report.id", reportId);
        conn.call();
    }

    /**
     * Each list entry must be an Object[] holding one report. It is built with fromArray alone,
     * without the columns and filters that readReportDBO attaches.
     */
    public static List<Report> findAll(APIClientConnection conn, boolean isPublic) throws ServiceException, IOException {
        isEnabled(conn);
		conn.request(APIConstants.COMMAND_REPORT_FIND_ALL_UID);
		conn.writeEntry("report.isPublic", isPublic);
		APIRequest resp = conn.call();
        Object[] list = resp.getArray("report.LIST");
		List<Report> reports = new ArrayList<Report>();
        for ( Object o : list) {
            reports.add(new Report(conn, new ReportDBO().fromArray((Object[])o)));
        }
		return reports;
    }

    public Object[] runTableReport() throws ServiceException, IOException {
        isEnabled(conn);
		// For pageNo 3 and pageLimit 20, rows are skipped up to offset 40.
		int offset = ( pageNo - 1) * pageLimit;
        // This trims the row count on the page that crosses the fetch limit. For example, with
        // fetchLimit 50, pageLimit 20 and pageNo 3, 3*20 = 60 > 50, so count = 50 - 40 = 10.
        int count = report.getFetchLimit() > 0 && pageNo * pageLimit > report.getFetchLimit() ? Math.max(0, report.getFetchLimit() - offset) : pageLimit;
        // Past the limit the count is clamped. With fetchLimit 50, pageLimit 20 and pageNo 4, the
        // offset is 60 and the count is max(0, -10) = 0. A fetch limit of 0 or less always leaves
        // the count at pageLimit.
        conn.request(APIConstants.COMMAND_REPORT_RENDER);
        conn.writeEntry("report.id", report.getUuid());
        conn.writeEntry("report.rowOffset", offset);
        conn.writeEntry("report.rowCount", count);
        APIRequest resp = conn.call();
        return resp.getArray("report.table");
    }

    /**
     * Uses the same render command with no row window, and returns the uuid of the file produced
     * rather than rows.
     */
    public String runChartReport() throws ServiceException, IOException {
        isEnabled(conn);
        conn.request(APIConstants.COMMAND_REPORT_RENDER);
        conn.writeEntry("report.id", report.getUuid());
        APIRequest resp = conn.call();
        return resp.getString("file.uuid");
    }
    // CHANGE

    public void create() throws ServiceException, IOException {
        isEnabled(conn);
        conn.request(APIConstants.COMMAND_REPORT_ADD);
        conn.writeEntry("report.DBO", report);
        conn.writeEntry("report.columns", report.getFields());
        conn.writeEntry("report.filters", report.getFilters());
        report = readReportDBO(conn.call());
    }

    /**
     * Does nothing for a report with no uuid; otherwise it sends the same add command as create.
     */
    public void update() throws ServiceException, IOException {
        isEnabled(conn);
        if (report.getUuid() == null) return;
        create();
    }

    /**
     * Does nothing for a report that was never saved, meaning it has no uuid.
     */
    public void delete() throws ServiceException, IOException {
        isEnabled(conn);
        if (report.getUuid() == null)     return;
        delete(conn, report.getUuid());
    }

    /**
     * Needs a data set, because the column list is looked up per data set.
     */
    public List<ReportColumn> getAvailableColumns() throws ServiceException, IOException {
        isEnabled(conn);
        if (report.getDataSet() == null )
            throw ReportException.invalid(ReportColumn.class.getSimpleName(), "dataSet");
        return ReportColumn.fromDBOs(StaticDataSource.getAllColumns(conn, report.getDataSet()));
    }

    // INTERNAL

    private static ReportDBO readReportDBO(APIRequest req) throws ServiceException {

        Object[] data = req.getArray("report.DBO");
        ReportDBO report = data == null ? null : new ReportDBO().fromArray(data);
        if (report == null) return null;
        report.setFields(new ArrayList<ReportFieldDBO>());
        report.setFilters(new ArrayList<ReportFilterDBO>());

        data = req.getArray("report.columns");
        if (data == null) throw APIException.missing("report.columns");
        List<ReportFieldDBO> fields = new ArrayList<ReportFieldDBO>();
        for ( Object o : data ) if ( o instanceof Object[]) fields.add(new ReportFieldDBO().fromArray((Object[])o));
        report.setFields(fields);

        data = req.getArray("report.filters");
        if (data != null) {
            List<ReportFilterDBO> filters = new ArrayList<ReportFilterDBO>();
            for ( Object o : data ) if ( o instanceof Object[]) filters.add(new ReportFilterDBO().fromArray((Object[])o));
            report.setFilters(filters);
        }
        return report;
    }


    // PROPERTIES
    public String getId() { return report.getUuid(); }
    public int getFetchLimit() { return report.getFetchLimit(); }
    public String getTitle() { return report.getTitle(); }
    public String getLocation() { return report.getLocation(); }
    public String getName() { return report.getName(); }
    public ReportDBO.Format getFormat() { return report.getFormat(); }
    public ReportDBO.DataSet getDataSet() { return report.getDataSet(); }
    /**
     * Null whenever no XML data set object is held.
     */
    public String getXmlDataSetUuid() { return ds != null ? ds.getUuid() : null; }
    public int getPageLimit() { return pageLimit; }
    public int getPageNo() { return pageNo; }

    /**
     * Each wrapper holds the report's own filter DBO, so calling its setters changes this report's
     * filters.
     */
    public List<ReportFilter> getFilters() {
        List<ReportFilter> filters = new ArrayList<ReportFilter>();
        for ( ReportFilterDBO f : report.getFilters() ) filters.add(new ReportFilter(f));
        return filters;
    }

    /**
     * A group index of -1, the ReportColumn default, marks a field that is not grouped, so such
     * fields are left out.
     */
    public List<ReportColumn> getGroupFields() {
        List<ReportColumn> groups = new ArrayList<ReportColumn>();
        for ( ReportFieldDBO f : report.getFields() ) if (f.getGroupIndex() >= 0 ) groups.add(new ReportColumn(f));
        // Ordered by group index, which may have gaps or come in any field order.
        groups.sort(Comparator.comparingInt(ReportColumn::getGroup));
        return groups;
    }

    public List<ReportColumn> getSortFields() {
        List<ReportColumn> sorts = new ArrayList<ReportColumn>();
        for ( ReportFieldDBO f : report.getFields() ) if (f.getSortIndex() >= 0 ) sorts.add(new ReportColumn(f));
        // Ordered by sort index, as groups are by group index.
        sorts.sort(Comparator.comparingInt(ReportColumn::getSort));
        return sorts;
    }

    /**
     * Columns are rebuilt from the field DBOs on each call, with the same index, group, sort and
     * direction.
     */
    public List<ReportColumn> getFields() {
        return ReportColumn.fromDBOs(report.getFields());
    }

    /**
     * Returns null for a null or empty list, or when idx is at or past the end.
     */
    public ReportColumn getField(int idx) {
        List<ReportFieldDBO> fields = report.getFields();
        return ( fields == null || fields.isEmpty() ) ? null : idx < fields.size() ? new ReportColumn(fields.get(idx)) : null;
    }

    public boolean isTable() {
        return report.getFormat() == ReportDBO.Format.TABLE;
    }

    /**
     * Any data set other than XML counts as static, including no data set at all.
     */
    public boolean isStatic() {
        return report.getDataSet() != ReportDBO.DataSet.XML;
    }

    // PROPERTY CHANGE
    public void setTitle(String title) { report.setTitle(title); }
    public void setLocation(String location) { report.setLocation(location); }
    public void setName(String name) { report.setName(name); }
    public void setFormat(ReportDBO.Format format) { report.setFormat(format); }
    public void setFetchLimit(int limit) {
        report.setFetchLimit(limit);
    }
    /**
     * Page settings are kept only on this object, not in the DBO, and are read only by
     * runTableReport.
     */
    public void setPageLimit(int limit) { pageLimit = limit; }
    public void setPageNo(int pageNo) { this.pageNo = pageNo; }
    // Do not make public
    void setId(String id) {
        report.setUuid(id);
    }

    /**
     * Replaces the whole field list with one new field per column, in the given order.
     */
    public void setFields(List<ReportColumn> columns) {
        List<ReportFieldDBO> fields = new ArrayList<ReportFieldDBO>();
        for (ReportColumn col : columns )
            fields.add( col.makeField() );
        report.setFields(fields);
    }

    /**
     * Adds to the existing list, appending only fields that contains() does not already find.
     * Fields already present keep their old group index, and the report's own list is changed in
     * place when it exists.
     */
    public void setGroupFields(List<ReportColumn> columns) { 
        List<ReportFieldDBO> fields = report.getFields();
        if ( fields == null ) fields = new ArrayList<ReportFieldDBO>();

        for ( ReportColumn col : columns ) {
            ReportFieldDBO field = col.makeField();
            if(!fields.contains(field))
                fields.add(field);
        }
        report.setFields(fields);
    }

    /**
     * Works like setGroupFields: fields already present are not updated with the new sort
     * settings.
     */
    public void setSortFields(List<ReportColumn> columns) { 
        List<ReportFieldDBO> fields = report.getFields();
        if ( fields == null ) fields = new ArrayList<ReportFieldDBO>();

        for ( ReportColumn col : columns ) {
            ReportFieldDBO field = col.makeField();
            if(!fields.contains(field))
                fields.add(field);
        }
        report.setFields(fields);
    }

    public void setFilters(List<ReportFilter> filters) {
        report.setFilters(ReportFilter.getFilterDBOs(filters));
    }

    /**
     * A null data set is rejected. Switching to any data set other than XML drops the held XML
     * data set.
     */
    public void setDataSet(ReportDBO.DataSet dataSet) throws APIException {
        if ( dataSet == null ) throw APIException.badEnum(ReportDBO.DataSet.CLASS, null);
        report.setDataSet(dataSet);
        if ( ! ReportDBO.DataSet.XML.equals(dataSet) )
            ds = null;
    }

    /**
     * Null ids are a no-op. Null directions default every column to ascending, and mismatched
     * lengths throw IllegalArgumentException.
     */
    public void setSortFields(String[] columnIds, String[] sortDirs) throws ServiceException, IOException {
        if (columnIds == null )
            return;

        if ( sortDirs == null ) {
            sortDirs = new String[columnIds.length];
            for (int i = 0; i < sortDirs.length; i++)
                sortDirs[i] = ReportFieldDBO.SortDirection.ASCENDING.toString();
        }

        if(columnIds.length != sortDirs.length) {
            throw new IllegalArgumentException("sort fields and directions must be of the same length");
        }

        // The ids are resolved against all static columns. Unknown or blank ids are dropped, which
        // usually makes the size check below fail.
        List<ReportColumn> columns = getColumnsFromIds(conn, columnIds);
        if (columnIds.length != columns.size() )
            throw ReportException.invalid("ReportField", "UUID");

        // Each column sorts in the place and direction given by its position.
        for (int i = 0; i < columnIds.length; i++) {
            // Sort places follow array order: ids {a, b} give a sort 0 and b sort 1.
            columns.get(i).setSort(i);
            columns.get(i).setSortDir(ReportFieldDBO.SortDirection.fromObject(sortDirs[i]));
        }
        setSortFields(columns);
    }

    /**
     * A null id array yields an empty list, but the enabled check still runs first.
     */
    public static List<ReportColumn> getColumnsFromIds(APIClientConnection conn, String[] uuids) throws ServiceException, IOException {
        isEnabled(conn);
        return uuids == null ? new ArrayList<ReportColumn>() : getStaticColumnsFromIds(conn, uuids);
    }

    /**
     * Looks over all static columns, not one data set. Each non-empty id adds every available
     * column with that id, in the order the ids are given, so a repeated id adds its column twice.
     */
    private static List<ReportColumn> getStaticColumnsFromIds(APIClientConnection conn, String[] uuids) throws ServiceException, IOException {
        List<ReportColumn> columns = new ArrayList<ReportColumn>();
        List<ReportColumn> available = ReportColumn.fromDBOs(StaticDataSource.getAllColumns(conn));
        for (String uuid : uuids) {
            if (!TextUtils.isEmpty(uuid))
                for ( ReportColumn  column : available)
                    if (uuid.equals(column.getColumnId()))
                        columns.add(column);
        }    
        return columns;
    }
}
