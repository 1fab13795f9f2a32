/*
 * Gives client code a report object that holds a ReportDBO and sends it to the server through an
 * APIClientConnection. Each server operation follows one order on the connection: request a
 * command, write its entries, then call and read the reply. Most operations first run isEnabled,
 * which makes its own round trip and throws when reporting is switched off. Getters and setters
 * read and edit the held DBO. Setters that take column or filter wrappers turn them into field and
 * filter DBOs. Paging state stays on the client and is used only by runTableReport.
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

public class Report implements Serializable{
	private static final long serialVersionUID = -2708418721743643778L;
	public static final Class<Build> CLASS = Build.class;
	
	private final APIClientConnection conn;
	/**
	 * The DBO that every getter, setter and server command here works on; create swaps it for the
	 * one the server returns.
	 */
	private ReportDBO report = new ReportDBO();
	/**
	 * Cleared whenever the data set moves off XML, so getXmlDataSetUuid then returns null.
	 */
	private XmlDataSetDBO ds;
	/**
	 * Rows per page and the one-based page number, which runTableReport turns into a row offset
	 * and count.
	 */
	private int pageLimit = 20;
	private int pageNo = 1;
	
	public Report(APIClientConnection conn)throws IOException,ServiceException{
		this(conn,null);
	}
	
	/**
	 * A null DBO is replaced by an empty one, and whichever DBO is kept is stamped with the
	 * connection's user uuid.
	 */
	Report(APIClientConnection conn,ReportDBO report)throws IOException,ServiceException{
		if(report == null) report = new ReportDBO();
		this.conn = conn;
		this.report = report;
		report.setUserId(conn.getUserUuid());
	}
	
	ReportDBO getReportDBO(){
		return report;
	}
	
	/**
	 * Never returns false: the reply flag defaults to false when absent, and false throws the
	 * disabled exception, so callers use it only as a guard.
	 */
	static boolean isEnabled(APIClientConnection conn)throws IOException,ServiceException{
		conn.request(APIConstants.COMMAND_REPORT_IS_ENABLED);
		boolean enabled = conn.call().getBoolean("report.enabled",false);
		if(!enabled) throw ReportException.disabled();
		return true;
	}
	
	/**
	 * Unlike the other server operations, this one skips the enabled check and returns the two
	 * result sets in a fixed order: data1 first, then data2.
	 */
	public static QueryResponse[] legacyProjectAnalyze(APIClientConnection conn,String projectUuid)throws IOException,ServiceException{
		conn.request(APIConstants.COMMAND_REPORT_LEGACY_ANALYZE_PROJ);
		conn.writeEntry("project.uuid",projectUuid);
		QueryResponse[] resps = new QueryResponse[2];
		APIRequest resp = conn.call();
		resps[0] = resp.getFilterResults("report.legacy.data1");
		resps[1] = resp.getFilterResults("report.legacy.data2");
		return resps;
	}
	
	/**
	 * Returns null when the reply carries no report DBO, rather than throwing.
	 */
	public static Report findByUuid(APIClientConnection conn,String reportId)throws IOException,ServiceException{
		isEnabled(conn);
		conn.request(APIConstants.COMMAND_REPORT_FIND_ID);
		conn.writeEntry("report.id",reportId);
		ReportDBO dbo = readReportDBO(conn.call());
		if(dbo == null) return null;
		return new Report(conn,dbo);
	}
	
	public static void delete(APIClientConnection conn,String reportId)throws IOException,ServiceException{
		isEnabled(conn);
		conn.request(APIConstants.COMMAND_REPORT_DELETE);
		conn.writeEntry("report.id",reportId);
		conn.call();
	}
	
	/**
	 * Each list entry must be an object array that ReportDBO can read; a non-array entry fails on
	 * the cast.
	 */
	public static List<Report> findAll(APIClientConnection conn,boolean isPublic)throws IOException,ServiceException{
		isEnabled(conn);
		conn.request(APIConstants.COMMAND_REPORT_FIND_ALL_UID);
		conn.writeEntry("report.isPublic",Boolean.valueOf(isPublic));
		APIRequest resp = conn.call();
		Object[] list = resp.getArray("report.LIST");
		List<Report> reports = new ArrayList<Report>();
		for(Object o : list){
			reports.add(new Report(conn,new ReportDBO().fromArray((Object[])o)));
		}
		return reports;
	}

	public Object[] runTableReport()throws IOException,ServiceException{
		isEnabled(conn);
		// Pages start at 1, so page 1 has offset 0 and page 3 with 20 rows per page has offset 40.
		int offset = (pageNo - 1) * pageLimit;
		// The last page is shortened once it would pass the fetch limit. With pageLimit 20 and
		// fetchLimit 50, page 3 asks for rows 40 onward and 50 - 40 = 10 rows. The count is 0
		// once a page starts at or past the limit, e.g. fetchLimit 40 gives a count of 0 for page 3.
		int count = (report.getFetchLimit() > 0 && pageNo * pageLimit > report.getFetchLimit()) ? Math.max(0, report.getFetchLimit() - offset) : pageLimit;
		conn.request(APIConstants.COMMAND_REPORT_RENDER);
		conn.writeEntry("report.id",report.getUuid());
		conn.writeEntry("report.rowOffset",offset);
		conn.writeEntry("report.rowCount",count);
		APIRequest resp = conn.call();
		return resp.getArray("report.table");
	}
	
	/**
	 * Renders through the same command as tables but sends no row range, and returns only the uuid
	 * of the file the server produced.
	 */
	public String runChartReport()throws IOException,ServiceException{
		isEnabled(conn);
		conn.request(APIConstants.COMMAND_REPORT_RENDER);
		conn.writeEntry("report.id",report.getUuid());
		APIRequest resp = conn.call();
		return resp.getString("file.uuid");
	}
	
	/**
	 * Columns and filters are written as separate entries next to the DBO. Afterwards the held DBO
	 * is replaced by the server's reply, so later getters read what the server stored.
	 */
	public void create()throws IOException,ServiceException{
		isEnabled(conn);
		conn.request(APIConstants.COMMAND_REPORT_ADD);
		conn.writeEntry("report.DBO",report);
		conn.writeEntry("report.columns",report.getFields());
		conn.writeEntry("report.filters",report.getFilters());
		report = readReportDBO(conn.call());
	}
	
	/**
	 * Does nothing for a report that has no uuid yet; otherwise it resends through the same add
	 * command that create uses.
	 */
	public void update()throws IOException,ServiceException{
		isEnabled(conn);
		if(report.getUuid() == null) return;
		create();
	}
	
	public void delete()throws IOException,ServiceException{
		isEnabled(conn);
		if(report.getUuid() == null) return;
		delete(conn,report.getUuid());
	}
	
	/**
	 * A data set must be chosen first, because the available columns are looked up for that data
	 * set.
	 */
	public List<ReportColumn> getAvailableColumns()throws IOException,ServiceException{
		isEnabled(conn);
		if(report.getDataSet() == null) throw ReportException.invalid("ReportColumn","dataSet");
		return ReportColumn.fromDBOs(StaticDataSource.getAllColumns(conn, report.getDataSet()));
	}
	
	/**
	 * A reply without a report DBO gives null. The columns entry is required and throws when
	 * absent. The filters entry is optional, so a missing one leaves the empty filter list set
	 * above. Entries that are not object arrays are skipped in both lists.
	 */
	private static ReportDBO readReportDBO(APIRequest req)throws ServiceException{
		Object[] data = req.getArray("report.DBO");
		ReportDBO report = data == null ? null : new ReportDBO().fromArray(data);
		if(report == null) return null;
		
		report.setFields(new ArrayList<ReportFieldDBO>());
		report.setFilters(new ArrayList<ReportFilterDBO>());
		
		data = req.getArray("report.columns");
		if(data == null) throw APIException.missing("report.columns");
		List<ReportFieldDBO> fields = new ArrayList<ReportFieldDBO>();
		for(Object o : data){
			if(o instanceof Object[]) fields.add(new ReportFieldDBO().fromArray((Object[])o));
		}
		report.setFields(fields);
		
		data = req.getArray("report.filters");
		if(data == null) return report;
		List<ReportFilterDBO> filters = new ArrayList<ReportFilterDBO>();
		for(Object o : data){
			if(o instanceof Object[]) filters.add(new ReportFilterDBO().fromArray((Object[])o));
		}
		report.setFilters(filters);
		return report;
	}
	
	//Getters
	public String getId(){
		return report.getUuid();
	}
	
	public int getFetchLimit(){
		return report.getFetchLimit();
	}
	
	public String getTitle(){
		return report.getTitle();
	}
	
	public String getLocation(){
		return report.getLocation();
	}
	
	public String getName(){
		return report.getName();
	}
	
	public ReportDBO.Format getFormat(){
		return report.getFormat();
	}
	
	public ReportDBO.DataSet getDataSet(){
		return report.getDataSet();
	}
	
	/**
	 * Read from the separate XML data set and not from the DBO, so it is null until one is
	 * attached.
	 */
	public String getXmlDataSetUuid(){
		return ds != null ? ds.getUuid() : null;
	}
	
	public int getPageLimit(){
		return pageLimit;
	}
	
	public int getPageNo(){
		return pageNo;
	}
	
	/**
	 * Each call builds new wrappers, so editing the returned filters does not change the report
	 * until setFilters is called.
	 */
	public List<ReportFilter> getFilters(){
		List<ReportFilter> filters = new ArrayList<ReportFilter>();
		if(report == null || report.getFilters() == null) return filters;
		for(ReportFilterDBO f : report.getFilters()) filters.add(new ReportFilter(f));
		return filters;
	}
	
	/**
	 * A group index below 0 marks a field that is not grouped.
	 */
	public List<ReportColumn> getGroupFields(){
		List<ReportColumn> groups = new ArrayList<ReportColumn>();
		if(report == null || report.getFields() == null) return groups;
		for(ReportFieldDBO f : report.getFields()){
			if(f.getGroupIndex() >= 0) groups.add(new ReportColumn(f));
		}
		// Ordered by the server's group index, which may have gaps or come in any field order.
		groups.sort(Comparator.comparingInt(ReportColumn::getGroup));
		return groups;
	}
	
	public List<ReportColumn> getSortFields(){
		List<ReportColumn> sorts = new ArrayList<ReportColumn>();
		if(report == null || report.getFields() == null) return sorts;
		for(ReportFieldDBO f : report.getFields()){
			if(f.getSortIndex() >= 0) sorts.add(new ReportColumn(f));
		}
		// Ordered by sort index, as groups are by group index.
		sorts.sort(Comparator.comparingInt(ReportColumn::getSort));
		return sorts;
	}
	
	public List<ReportColumn> getFields(){
		return ReportColumn.fromDBOs(report.getFields());
	}
	
	/**
	 * An index at or past the end gives null, as does an empty or missing field list.
	 */
	public ReportColumn getField(int idx){
		List<ReportFieldDBO> fields = report.getFields();
		if(fields == null || fields.isEmpty()) return null;
		return idx < fields.size() ?  new ReportColumn(fields.get(idx)) : null;
	}
	
	//Properties
	public boolean isTable(){
		return report.getFormat() == ReportDBO.Format.TABLE;
	}
	
	/**
	 * True for every data set other than XML, including none at all.
	 */
	public boolean isStatic(){
		return report.getDataSet() != ReportDBO.DataSet.XML;
	}
	
	//Setters
	public void setTitle(String title){
		report.setTitle(title);
	}
	
	public void setLocation(String location){
		report.setLocation(location);
	}
	
	public void setName(String name){
		report.setName(name);
	}
	
	public void setFormat(ReportDBO.Format format){
		report.setFormat(format);
	}
	
	public void setFetchLimit(int limit){
		report.setFetchLimit(limit);
	}
	
	public void setPageLimit(int limit){
		this.pageLimit = limit;
	}
	
	public void setPageNo(int pageNo){
		this.pageNo = pageNo;
	}
	
	void setId(String id){
		report.setUuid(id);
	}
	
	//Setters using custom types
	public void setFields(List<ReportColumn> columns){
		List<ReportFieldDBO> fields = new ArrayList<ReportFieldDBO>();
		for(ReportColumn col : columns) fields.add(col.makeField());
		report.setFields(fields);
	}

	public void setGroupFields(List<ReportColumn> columns){
		List<ReportFieldDBO> fields = report.getFields();
		// Columns are appended to a copy of the existing fields, which the DBO keeps read-only; one
		// already present, as judged by the field DBO's own equals, is not added again.
		fields = (fields == null) ? new ArrayList<ReportFieldDBO>() : new ArrayList<ReportFieldDBO>(fields);
		for(ReportColumn col : columns){
			ReportFieldDBO field = col.makeField();
			if(!fields.contains(field)) fields.add(field);
		}
		report.setFields(fields);
	}
	
	/**
	 * Uses the same merge as setGroupFields: a column whose field is already present keeps the old
	 * field and its earlier sort settings.
	 */
	public void setSortFields(List<ReportColumn> columns){
		List<ReportFieldDBO> fields = report.getFields();
		fields = (fields == null) ? new ArrayList<ReportFieldDBO>() : new ArrayList<ReportFieldDBO>(fields);
		for(ReportColumn col : columns){
			ReportFieldDBO field = col.makeField();
			if(!fields.contains(field)) fields.add(field);
		}
		report.setFields(fields);
	}
	
	public void setFilters(List<ReportFilter> filters){
		report.setFilters(ReportFilter.getFilterDBOs(filters));
	}
		
	/**
	 * Null is rejected before anything changes.
	 */
	public void setDataSet(ReportDBO.DataSet dataSet)throws APIException{
		if(dataSet == null) throw APIException.badEnum(ReportDBO.DataSet.CLASS, null);
		report.setDataSet(dataSet);
		if(!ReportDBO.DataSet.XML.equals(dataSet)) ds = null;
	}
	
	/**
	 * When no directions are given, every column sorts ascending. For ids {"a","b"} and null
	 * directions, "a" gets sort 0 and "b" gets sort 1, both ascending. Otherwise the directions
	 * must match the ids one to one.
	 */
	public void setSortFields(String[] columnIds,String[] sortDirs)throws IOException,ServiceException{
		if(columnIds == null) return;
		if(sortDirs == null){
			sortDirs = new String[columnIds.length];
			for(int i = 0; i < sortDirs.length; ++i) sortDirs[i] = ReportFieldDBO.SortDirection.ASCENDING.name();
		}else if(columnIds.length != sortDirs.length){
			throw new IllegalArgumentException("sort fields and directions must be of the same length");
		}
		List<ReportColumn> columns = getColumnsFromIds(conn,columnIds);
		// Ids that matched no column, or several, make the sizes differ and the call fails. Each
		// column sorts in the place and direction given by its position.
		if(columnIds.length != columns.size()) throw ReportException.invalid("ReportField", "UUID");
		for(int i = 0; i < columnIds.length; i++){
			columns.get(i).setSort(i);
			columns.get(i).setSortDir(ReportFieldDBO.SortDirection.fromObject(sortDirs[i]));
		}
		setSortFields(columns);
	}
	
	/**
	 * Always searches the static column list, whatever data set a report uses; null ids give an
	 * empty list after the enabled check.
	 */
	public static List<ReportColumn> getColumnsFromIds(APIClientConnection conn,String[] uuids)throws IOException,ServiceException{
		isEnabled(conn);
		if(uuids == null) return new ArrayList<ReportColumn>();
		return getStaticColumnsFromIds(conn, uuids);
	}
	
	/**
	 * Results follow the order of the ids, not of the available columns. Empty ids are skipped,
	 * and every available column that matches an id is added, so a repeated id adds its column
	 * twice.
	 */
	private static List<ReportColumn> getStaticColumnsFromIds(APIClientConnection conn,String[] uuids)throws IOException,ServiceException{
		List<ReportColumn> columns = new ArrayList<ReportColumn>();
		List<ReportColumn> available = ReportColumn.fromDBOs(StaticDataSource.getAllColumns(conn));
		for(String uuid : uuids){
			if(TextUtils.isEmpty(uuid)) continue;
			for(ReportColumn column : available){
				if(uuid.equals(column.getColumnId())) columns.add(column);
			}
		}
		return columns;
	}
}
