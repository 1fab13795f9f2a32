/*
 * Describes how one column takes part in a report: its display position, grouping position, sort
 * position and sort direction. fromArray builds a fresh field around a StaticColumnDBO that
 * carries only the stored column id, and toArray writes the column key and the positions back in
 * the same five-slot order. FieldComparator turns these positions into the order that
 * ReportDBO.setFields imposes on a report's field list.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.db.SqlOrderBy;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

public class ReportFieldDBO extends DBObject {
	public static final String TYPE_KEY = "ReportField";
	
	/**
	 * -1 marks this position and the next two as unset, and the comparator treats any negative
	 * value as unset.
	 */
	private int index = -1;
	private int groupIndex = -1;
	private int sortIndex = -1;
	private SortDirection sortDir = ReportFieldDBO.SortDirection.ASCENDING;
	private ReportColumnDBO column;

	@Override
	public ReportFieldDBO fromArray(Object[] data) throws APIException {
		// Unlike ReportDBO.fromArray, this builds and returns a new object and leaves this one
		// untouched, so callers must use the return value.
		checkArray(5, data);
		
		ReportFieldDBO field = new ReportFieldDBO();
		// Only the uuid is restored, so a field read this way is always static, whatever kind of
		// column it was saved with.
		ReportColumnDBO col = new StaticColumnDBO();
		
		col.setUuid(TextUtils.toString(data[0], null));
		field.setColumn(col);
		
		field.setIndex(TextUtils.toInt(data[1], -1));
		field.setGroupIndex(TextUtils.toInt(data[2], -1));
		field.setSortIndex(TextUtils.toInt(data[3], -1));
		field.setSortDir(SortDirection.fromObject(data[4]));
		
		return field;
	}

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		return true;
	}

	public Object[] toArray() {
		return new Object[] {this.getStaticColumnKey(), this.getIndex(), this.getGroupIndex(), this.getSortIndex(), this.getSortDir()};
	}

	public boolean isStatic() {
		return column instanceof StaticColumnDBO;
	}
	
	public boolean isBOM() {
		return column instanceof BOMColumnDBO;
	}

	public String getId() {
		return column != null ? column.getUuid() : null;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public int getIndex() {
		return index;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public String getStaticColumnKey() {
		// Only static and BOM columns yield their uuid. Any other kind of column, or no column,
		// gives null, and that null is what toArray stores in slot 0.
		return (isStatic() || isBOM()) ? column.getUuid() : null;
	}

	public SortDirection getSortDir() {
		return sortDir;
	}
	
	public ReportColumnDBO getColumn() {
		return column;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setSortDir(SortDirection sortDir) {
		this.sortDir = sortDir;
	}
	
	public void setColumn(ReportColumnDBO column) {
		this.column = column;
	}

	public enum SortDirection {
		ASCENDING('A', SqlOrderBy.Direction.ASC),
		DESCENDING('D', SqlOrderBy.Direction.DESC);

		public static final Class<SortDirection> CLASS = SortDirection.class;
		
		public final char code;
		public final SqlOrderBy.Direction direction;

		SortDirection(char code, SqlOrderBy.Direction direction) {
			this.code = code;
			this.direction = direction;
		}
		
		public static SortDirection fromDB(char code) {
			switch (code) {
			case 'A':
				return ASCENDING;
			case 'D':
				return DESCENDING;
			}
			return null;
		}

		public static SortDirection fromObject(Object value) throws APIException {
			// Unlike the fromObject of the other enums, this passes the raw value to
			// TextUtils.toEnum without a String check.
			return TextUtils.toEnum(CLASS, value);
		}
		
		public String toString() {
			// Gives a display word rather than the constant name; for example, DESCENDING prints
			// as Descending.
			return equals(DESCENDING) ? "Descending" : "Ascending";
		}
	}
	
	public static class FieldComparator implements Comparator<ReportFieldDBO>, Serializable {
		
		private static final long serialVersionUID = 5004449252329277298L;

		public FieldComparator() {
			
		}

		@Override
		public int compare(ReportFieldDBO field1, ReportFieldDBO field2) {
			// Equal fields return 0 at once; this relies on equals, which ignores sortDir.
			if (field1.equals(field2))
				return 0;
			if (field1.getIndex() < 0 && field2.getIndex() >= 0)
				return 1;
			if (field1.getIndex() >= 0 && field2.getIndex() < 0)
				return -1;
			if (field1.getIndex() < 0 && field2.getIndex() < 0) {
				if (field1.getGroupIndex() < 0 && field2.getGroupIndex() >= 0)
					return 1;
				if (field1.getGroupIndex() >= 0 && field2.getGroupIndex() < 0)
					return -1;
				if (field1.getGroupIndex() < 0 && field2.getGroupIndex() < 0) {
					if (field1.getSortIndex() < 0 && field2.getSortIndex() >= 0)
						return 1;
					if (field1.getSortIndex() >= 0 && field2.getSortIndex() < 0)
						return -1;
					if (field1.getSortIndex() < 0 && field2.getSortIndex() < 0)
						return 0;
					if (field1.getSortIndex() > field2.getSortIndex())
						return 1;
					if (field1.getSortIndex() < field2.getSortIndex())
						return -1;
				}
				// This is reached when both groupIndex values are non-negative, or both are
				// negative with equal sortIndex. Raw values are compared, so -1 sorts after -2.
				if (field1.getGroupIndex() > field2.getGroupIndex())
					return 1;
				if (field1.getGroupIndex() < field2.getGroupIndex())
					return -1;
			}
			if (field1.getIndex() > field2.getIndex())
				return 1;
			if (field1.getIndex() < field2.getIndex())
				return -1;
			return 0;
		}
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof ReportFieldDBO) {
			ReportFieldDBO field = (ReportFieldDBO)other;
			// Both columns must be non-null, so a field with no column is not even equal to
			// itself; sortDir is not compared.
			return column != null && field.getColumn() != null  && column.equals(field.getColumn()) &&
					getIndex() == field.getIndex() && getGroupIndex() == field.getGroupIndex() && getSortIndex() == field.getSortIndex();
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Shows "null" for the id when column is null, because getId then returns null.
		StringBuilder buf = new StringBuilder(String.valueOf(getId()));
		buf.append('[');
		buf.append("columnId=" + getId() + ", ");
		buf.append("index=" + index + ", ");
		buf.append("groupIndex=" + groupIndex + ", ");
		buf.append("sortIndex=" + sortIndex + ", ");
		buf.append("sortDir=" + sortDir + ']');
		// For example, id abc with index 0 and the other positions unset gives abc[columnId=abc,
		// index=0, groupIndex=-1, sortIndex=-1, sortDir=Ascending].
		return buf.toString();
	}

}
