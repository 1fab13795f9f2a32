/*
 * Client view of one report column: it wraps a ReportColumnDBO together with the per-report
 * position, group index, sort index and sort direction that a ReportFieldDBO carries. Index fields
 * start at -1, which Report's group and sort lookups treat as unset. makeField turns a column back
 * into a field DBO that shares the same column DBO, and fromDBOs goes the other way from either
 * bare column DBOs or field DBOs. Equality is by column uuid and is checked against several types.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.common.dbo.ReportColumnDBO;
import com.brinonix.services.common.dbo.ReportColumnDBO.DataType;
import com.brinonix.services.common.dbo.ReportFieldDBO;
import com.brinonix.services.common.dbo.ReportFieldDBO.SortDirection;
import com.brinonix.services.common.dbo.StaticColumnDBO;

import java.util.ArrayList;
import java.util.List;

public class ReportColumn {
    /**
     * The DBO returned by the field's getColumn; setDisplayName and setId write straight through
     * to it.
     */
    private ReportColumnDBO column;

    private int idx = -1;
    private int group = -1;
    private int sort = -1;
    private SortDirection sortDir = SortDirection.ASCENDING;

    public ReportColumn(ReportFieldDBO field) {
        column = field.getColumn();
        idx = field.getIndex();
        group = field.getGroupIndex();
        sort = field.getSortIndex();
        sortDir = field.getSortDir();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if ( o == null )
            return false;
        if ( o instanceof String)
            return ((String)o).equals(getColumnId());
        if ( o instanceof ReportColumn )
            return getColumnId().equals(((ReportColumn)o).getColumnId());
        if ( o instanceof ReportColumnDBO )
            return getColumnId().equals(((ReportColumnDBO)o).getUuid());
        if ( o instanceof ReportFieldDBO)
            return getColumnId().equals(((ReportFieldDBO)o).getId());
        return false;
    }

    public int getGroup() { return group; }
    public int getIdx() { return idx; }
    public int getSort() { return sort; }
    public String getColumnId() { return column.getUuid(); }
    public String getDisplayName() { return column.getName(); }
    public DataType getDataType() { return column.getDataType(); }
    public SortDirection getSortDir() { return sortDir; }
    ReportColumnDBO getDBO() { return column; }

    public void setGroup(int group) { this.group = group; }
    public void setIdx(int idx) { this.idx = idx; }
    public void setSort(int sort) { this.sort = sort; }
    public void setSortDir(SortDirection sortDir) { this.sortDir = sortDir; }
    public void setDisplayName(String displayName) { column.setName(displayName); }
    public void setId(String id) { column.setUuid(id); }

    public boolean isNumeric() { return column.isNumeric();}

    public boolean isStatic() { return column instanceof StaticColumnDBO; }
    /**
     * Columns that are not static always report false.
     */
    public boolean isAggrigate() { return isStatic() ? column.isAggrigate() : false; }


    /**
     * Builds a new field on each call, with this column's current index, group, sort and
     * direction, around the same column DBO.
     */
    public ReportFieldDBO makeField() {
        ReportFieldDBO field = new ReportFieldDBO();
        field.setColumn(column);
        field.setIndex(getIdx());
        field.setGroupIndex(getGroup());
        field.setSortIndex(getSort());
        field.setSortDir(getSortDir());
        return field;
    }

    /**
     * Returns the first field whose id matches this column's uuid, or null when none does.
     */
    static ReportFieldDBO findField(List<ReportFieldDBO> fields, ReportColumn c) {
        for(ReportFieldDBO field : fields) {
            if (c.getColumnId().equals(field.getId()))
                return field;
        }
        return null;
    }


    /**
     * A null list yields an empty one. A bare column DBO is wrapped in a new field, so its indices
     * and direction are whatever a fresh ReportFieldDBO holds. Any entry that is neither type
     * throws IllegalArgumentException.
     */
    static public List<ReportColumn> fromDBOs(List<?> dbos) {
        List<ReportColumn> columns = new ArrayList<ReportColumn>();
        if (dbos == null) return columns;
        
        for (Object o : dbos) {
            if (o instanceof ReportColumnDBO) {
                ReportFieldDBO field = new ReportFieldDBO();
                field.setColumn((ReportColumnDBO)o);
                columns.add(new ReportColumn(field));
                continue;
            }
            if (o instanceof ReportFieldDBO) {
                ReportFieldDBO field = (ReportFieldDBO)o;
                ReportColumn column = new ReportColumn(field);
                column.setIdx(field.getIndex());
                column.setGroup(field.getGroupIndex());
                column.setSort(field.getSortIndex());
                column.setSortDir(field.getSortDir());
                columns.add(column);
                continue;
            }
            throw new IllegalArgumentException("Passed in DBOs must be of type " + ReportColumnDBO.class.getSimpleName() +
                                                " or " + ReportFieldDBO.class.getSimpleName());
        }
        return columns;
    }

    /**
     * A null list yields an empty one, with one new field per column in order.
     */
    static public List<ReportFieldDBO> getFieldDBOs(List<ReportColumn> columns) {
        List<ReportFieldDBO> dbos = new ArrayList<ReportFieldDBO>();
        if (columns != null) {
            for (ReportColumn column : columns) {
                ReportFieldDBO field = column.makeField();
                dbos.add(field);
            }
        }
        return dbos;
    }
}
