/*
 * Places one report column in a report, with a display index, a group index and a sort index, each
 * -1 when unset, plus a sort direction. FieldComparator orders fields by these indexes, and
 * ReportDBO.setFields sorts with it. Equality and hashing use the column together with the three
 * indexes. The array form keeps only a column key plus the indexes and direction, and fromArray
 * rebuilds the column as a StaticColumnDBO holding that key.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.db.SqlOrderBy;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * DBO representing a "ReportField" definition.
 *
 */
public final class ReportFieldDBO extends DBObject<ReportFieldDBO> implements Serializable
{

	// """""""""""""""""""""""""""""" Constants """""""""""""""""""""""""""""""

	private static final long serialVersionUID = 1L;
	public static final String TYPE_KEY = "ReportField";

	public static class FieldComparator implements Comparator<ReportFieldDBO>, Serializable
	{

		private static final long serialVersionUID = 5004449252329277298L;

		/**
		 * Orders fields with a non-negative index first, by index. Next come fields with no index
		 * but a non-negative group index, by group index, then fields with only a non-negative
		 * sort index, by sort index; fields with all three negative compare as 0. For example,
		 * fields with index 1, index 0, group 0 and sort 2 sort as index 0, index 1, group 0, sort
		 * 2.
		 */
		public int compare(ReportFieldDBO field1, ReportFieldDBO field2)
		{
			// Fields that are equal return 0 at once, before any index is looked at.
			if (field1.equals(field2))
			{
				return 0;
			}
			else
			{
				if ((field1.getIndex() < 0) && (field2.getIndex() >= 0))
				{
					return 1;
				}
				if ((field1.getIndex() >= 0) && (field2.getIndex() < 0))
				{
					return -1;
				}
				if ((field1.getIndex() < 0) && (field2.getIndex() < 0))
				{
					if ((field1.getGroupIndex() < 0) && (field2.getGroupIndex() >= 0))
					{
						return 1;
					}
					if ((field1.getGroupIndex() >= 0) && (field2.getGroupIndex() < 0))
					{
						return -1;
					}
					if ((field1.getGroupIndex() < 0) && (field2.getGroupIndex() < 0))
					{
						if ((field1.getSortIndex() < 0) && (field2.getSortIndex() >= 0))
						{
							return 1;
						}
						if ((field1.getSortIndex() >= 0) && (field2.getSortIndex() < 0))
						{
							return -1;
						}
						if ((field1.getSortIndex() < 0) && (field2.getSortIndex() < 0))
						{
							return 0;
						}
						else
						{
							if (field1.getSortIndex() > field2.getSortIndex())
							{
								return 1;
							}
							else if (field1.getSortIndex() < field2.getSortIndex()) { return -1; }
						}
					}
					// Reached when both fields lack an index and either both have group indexes or
					// their sort indexes tie. Ties keep falling through to the display-index
					// comparison below.
					if (field1.getGroupIndex() > field2.getGroupIndex())
					{
						return 1;
					}
					else if (field1.getGroupIndex() < field2.getGroupIndex()) { return -1; }
				}
				if (field1.getIndex() > field2.getIndex())
				{
					return 1;
				}
				else if (field1.getIndex() < field2.getIndex()) { return -1; }
				else
				{
					return 0;
				}
			}
		}

	}

	// ~~~~~~~~~~ Helpers ~~~~~~~~~~

	public static enum SortDirection
	{
		/**
		 * Each direction carries its database code and the matching SqlOrderBy.Direction.
		 */
		ASCENDING('A', SqlOrderBy.Direction.ASC), DESCENDING('D', SqlOrderBy.Direction.DESC);

		public static final Class<SortDirection> CLASS = SortDirection.class;

		public final char code;
		public final SqlOrderBy.Direction direction;

		SortDirection(char code, SqlOrderBy.Direction direction)
		{
			this.code = code;
			this.direction = direction;
		}

		public static SortDirection fromDB(char code)
		{
			switch (code)
			{
			case 'A':
				return ASCENDING;
			case 'D':
				return DESCENDING;
			default:
				return null;
			}
		}

		public static SortDirection fromObject(Object o) throws APIException
		{
			// Unlike the fromObject methods of ReportColumnDBO and ReportDBO, o is handed to
			// TextUtils.toEnum without a String check.
			return TextUtils.toEnum(CLASS, o);
		}

		@Override
		public String toString()
		{
			// Returns display words rather than the constant names, so the output of toString is
			// not a constant name.
			if (this.equals(DESCENDING)) { return "Descending"; }
			return "Ascending";
		}
	}

	// """""""""""""""""""""""""""""" Inherited """"""""""""""""""""""""""""""""

	@Override
	public String getTypeKey()
	{
		return TYPE_KEY;
	}

	@Override
	public boolean isLive()
	{
		return true;
	}

	public boolean isStatic()
	{
		// Decided by the runtime class of column, so a null column is neither static nor BOM.
		return (column instanceof StaticColumnDBO);
	}

	public boolean isBOM()
	{
		return (column instanceof BOMColumnDBO);
	}

	// """""""""""""""""""""""""""""" Properties """""""""""""""""""""""""""""""

	private int index = -1, groupIndex = -1;
	private int sortIndex = -1;
	private SortDirection sortDir = SortDirection.ASCENDING;
	private ReportColumnDBO<?> column;

	// ~~~~~~~~~~ Accessors ~~~~~~~~~~

	public String getId()
	{
		return column != null ? column.getUuid() : null;
	}

	public int getGroupIndex()
	{
		return groupIndex;
	}

	public int getIndex()
	{
		return index;
	}

	public int getSortIndex()
	{
		return sortIndex;
	}

	public String getStaticColumnKey()
	{
		// Only static and BOM columns yield a key. For any other column the key, and so slot 0 of
		// toArray, is null; when a key is read, the instanceof test has already ruled out a null
		// column.
		return (!isStatic() && !isBOM()) ? null : column.getUuid();
	}

	public SortDirection getSortDir()
	{
		return sortDir;
	}

	public ReportColumnDBO<?> getColumn()
	{
		return column;
	}

	public void setGroupIndex(int groupIndex)
	{
		this.groupIndex = groupIndex;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setSortIndex(int sortIndex)
	{
		this.sortIndex = sortIndex;
	}

	public void setSortDir(SortDirection sortDir)
	{
		this.sortDir = sortDir;
	}

	public void setColumn(ReportColumnDBO<?> column)
	{
		this.column = column;
	}

	// """""""""""""""""""""""""""""" API """"""""""""""""""""""""""""""""""""""

	// From Object

	@Override
	public int hashCode()
	{
		// Mixes the column's hash, which ReportColumnDBO bases on its UUID, with the three
		// indexes, so fields equal under equals hash alike.
		int hash = (column != null) ? column.hashCode() : 0;
		hash = (31 * hash) + index;
		hash = (37 * hash) + groupIndex;
		hash = (41 * hash) + sortIndex;
		return hash;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ReportFieldDBO)
		{
			ReportFieldDBO f = (ReportFieldDBO) o;
			// A null column on either side makes the fields unequal, even when a field is compared
			// with itself; sortDir is not compared.
			return (column != null) && (f.getColumn() != null) && column.equals(f.getColumn()) && (getIndex() == f.getIndex())
					&& (getGroupIndex() == f.getGroupIndex()) && (getSortIndex() == f.getSortIndex());
		}
		else
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		return new StringBuilder(128).append(getClass().getSimpleName()).append("[uuid=").append(getId()).append(",index=").append(
				index).append(",groupIndex=").append(groupIndex).append(",sortIndex=").append(sortIndex).append(",sortDir=").append(
				sortDir).append(']').toString();
	}

	// ~~~~~~~~~~ Data API ~~~~~~~~~~

	private Object[] toArrayV1()
	{
		// Five slots: column key, index, groupIndex, sortIndex, and sortDir as an enum constant.
		return new Object[] { getStaticColumnKey(), getIndex(), getGroupIndex(), getSortIndex(), getSortDir() };
	}

	private ReportFieldDBO fromArrayV1(Object[] data) throws APIException
	{
		checkArray(5, data);
		// A fresh field is built and returned, unlike the other DBOs, which fill the receiver; the
		// object fromArray is called on stays unchanged.
		ReportFieldDBO field = new ReportFieldDBO();
		// The column is always rebuilt as a StaticColumnDBO holding only the key from slot 0,
		// whatever kind of column was written out.
		ReportColumnDBO<?> col = new StaticColumnDBO();
		col.setUuid(TextUtils.toString(data[0], null));
		field.setColumn(col);
		// -1 is the fallback for index slots that cannot be read, matching the unset value that
		// FieldComparator treats as absent.
		field.setIndex(TextUtils.toInt(data[1], -1));
		field.setGroupIndex(TextUtils.toInt(data[2], -1));
		field.setSortIndex(TextUtils.toInt(data[3], -1));
		field.setSortDir(SortDirection.fromObject(data[4]));
		return field;
	}

	public Object[] toArray()
	{
		return toArrayV1();
	}

	public Object[] toArray(Version version)
	{
		return toArrayV1();
	}

	public ReportFieldDBO fromArray(Object[] data) throws APIException
	{
		return fromArrayV1(data);
	}

	public ReportFieldDBO fromArray(Object[] data, Version version) throws APIException
	{
		return fromArrayV1(data);
	}

}
