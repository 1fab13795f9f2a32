/*
 * Links one report column DBO to its place in a report: output index, group index, sort index and
 * sort direction, where -1 marks an unset index. Report turns ReportFieldDBOs into these wrappers
 * through the constructor or fromDBOs, and turns them back through makeField or getFieldDBOs.
 * Equality goes by column id only, so a wrapper can be matched against plain ids and against both
 * DBO types.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.common.dbo.ReportColumnDBO;
import com.brinonix.services.common.dbo.ReportFieldDBO;
import com.brinonix.services.common.dbo.StaticColumnDBO;

import java.util.ArrayList;
import java.util.List;

public class ReportColumn{
	private ReportColumnDBO column;
	private int idx = -1;
	private int group = -1;
	private int sort = -1;
	private ReportFieldDBO.SortDirection sortDir = ReportFieldDBO.SortDirection.ASCENDING;
	
	/**
	 * Keeps the field's column DBO by reference, so setDisplayName and setId write straight into
	 * that shared column object.
	 */
	public ReportColumn(ReportFieldDBO field){
		column = field.getColumn();
		idx = field.getIndex();
		group = field.getGroupIndex();
		sort = field.getSortIndex();
		sortDir = field.getSortDir();
	}
	
	@Override
	public boolean equals(Object o){
		if(o == null) return false;
		if(o instanceof String) return ((String)o).equals(getColumnId());
		if(o instanceof ReportColumn) return getColumnId().equals(((ReportColumn)o).getColumnId());
		if(o instanceof ReportColumnDBO) return getColumnId().equals(((ReportColumnDBO)o).getUuid());
		if(o instanceof ReportFieldDBO) return getColumnId().equals(((ReportFieldDBO)o).getId());
		return false;
	}
	
	public int getGroup(){
		return group;
	}
	
	public int getIdx(){
		return idx;
	}
	
	public int getSort(){
		return sort;
	}
	
	public String getColumnId(){
		return column.getUuid();
	}
	
	public String getDisplayName(){
		return column.getName();
	}
	
	public ReportColumnDBO.DataType getDataType(){
		return column.getDataType();
	}
	
	public ReportFieldDBO.SortDirection getSortDir(){
		return sortDir;
	}
	
	ReportColumnDBO getDBO(){
		return column;
	}
	
	//setters
	public void setGroup(int group){
		this.group = group;
	}
	
	public void setIdx(int idx){
		this.idx = idx;
	}
	
	public void setSort(int sort){
		this.sort = sort;
	}
	
	public void setSortDir(ReportFieldDBO.SortDirection sortDir){
		this.sortDir = sortDir;
	}
	
	public void setDisplayName(String displayName){
		column.setName(displayName);
	}
	
	public void setId(String id){
		column.setUuid(id);
	}
	
	public boolean isNumeric(){
		return column.isNumeric();
	}
	
	public boolean isStatic(){
		return column instanceof StaticColumnDBO;
	}
	
	/**
	 * Non-static columns always give false without asking the column DBO.
	 */
	public boolean isAggregate(){
		return isStatic() ? column.isAggregate() : false;
	}
	
	@Deprecated
	public boolean isAggrigate(){
		return isAggregate();
	}
	
	/**
	 * Builds a new field on each call, carrying the current placement values and the same column
	 * reference.
	 */
	public ReportFieldDBO makeField(){
		ReportFieldDBO field = new ReportFieldDBO();
		field.setColumn(column);
		field.setIndex(getIdx());
		field.setGroupIndex(getGroup());
		field.setSortIndex(getSort());
		field.setSortDir(getSortDir());
		return field;
	}
	
	/**
	 * Returns the first field whose id matches the column id, or null when none does.
	 */
	static ReportFieldDBO findField(List<ReportFieldDBO> fields,ReportColumn c){
		for(ReportFieldDBO field : fields){
			if(c.getColumnId().equals(field.getId())) return field;
		}
		return null;
	}
	
	/**
	 * Column DBOs get a new empty field, so their placement comes from that field's defaults.
	 * Field DBOs carry their own indices and direction. Any other element, null included, throws.
	 */
	public static List<ReportColumn> fromDBOs(List<?> dbos){
		List<ReportColumn> columns = new ArrayList<ReportColumn>();
		if(dbos == null) return columns;
		for(Object o : dbos){
			if(o instanceof ReportColumnDBO){
				ReportFieldDBO field = new ReportFieldDBO();
				field.setColumn((ReportColumnDBO)o);
				columns.add(new ReportColumn(field));
			}else if(o instanceof ReportFieldDBO){
				ReportFieldDBO field = (ReportFieldDBO)o;
				ReportColumn column = new ReportColumn(field);
				column.setIdx(field.getIndex());
				column.setGroup(field.getGroupIndex());
				column.setSort(field.getSortIndex());
				column.setSortDir(field.getSortDir());
				columns.add(column);
			}else{
				throw new IllegalArgumentException("Passed in DBOs must be of type ReportColumnDBO or ReportFieldDBO");
			}
		}
		return columns;
	}
	
	/**
	 * A null list gives an empty result instead of throwing.
	 */
	public static List<ReportFieldDBO> getFieldDBOs(List<ReportColumn> columns){
		List<ReportFieldDBO> dbos = new ArrayList<ReportFieldDBO>();
		if(columns != null){
			for(ReportColumn column : columns){
				ReportFieldDBO field = column.makeField();
				dbos.add(field);
			}
		}
		return dbos;
	}
}
