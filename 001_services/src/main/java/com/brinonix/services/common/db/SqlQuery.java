/*
 * Builds a SELECT statement as a mutable set of clauses: selected columns, a source table, joins,
 * WHERE and HAVING condition lists, GROUP BY columns, sort entries and a limit. Each builder
 * method appends to or sets its clause and returns this so calls chain, and a null field means the
 * clause was never used. asc and desc act on whichever sort entry was added last, so they must
 * follow an orderBy call. The plain setters replace a whole clause with the caller's list, which
 * is then shared rather than copied.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An encapsulation of an SqlQuery expression.
 */
public class SqlQuery
	implements Marshallable<SqlQuery>, Serializable
{

	public static final String TYPE_KEY = "SqlQuery";

	public enum QueryType
	{
		SELECT
	}

	/**
	 * Matches names that start with a letter followed by letters, digits or underscores, so
	 * "order_2" passes while "_tmp", "2x" and "a-b" fail.
	 */
	public static final Pattern VALID_IDENTIFIER = Pattern.compile("^[A-Za-z][A-Za-z_0-9]*$");

	private static final long serialVersionUID = 1L;

	private QueryType type;

	/**
	 * A null list below means the clause is absent; the builder methods create each list on first
	 * use, and the getters return null until then.
	 */
	private List<ColumnRef> select = null;
	private boolean         distinct = false;
	private boolean         forUpdate = false;

	private TableRef        from = null;
	private List<SqlJoin>   joins = null;

	private List<SqlCond>    where    = null;
	private List<ColumnRef>  groupBy  = null;
	private List<SqlCond>    having   = null;
	private List<SqlOrderBy> orderBy  = null;
	private SqlLimit         limit    = null;

	public SqlQuery()
	{
		// The public constructor fixes the type to SELECT, the only QueryType constant.
		this(QueryType.SELECT);
	}

	private SqlQuery(QueryType type)
	{ this.type = type; }

	public QueryType getQueryType()
	{ return this.type; }

	public List<ColumnRef> getSelect()
	{ return this.select; }

	public boolean getDistinct()
	{ return this.distinct; }

	public boolean getForUpdate()
	{ return this.forUpdate; }

	public TableRef getFrom()
	{ return from; }

	public List<SqlJoin> getJoins()
	{ return this.joins; }

	public List<SqlCond> getWhere()
	{ return this.where; }

	public List<ColumnRef> getGroupBy()
	{ return this.groupBy; }

	public List<SqlCond> getHaving()
	{ return this.having; }

	public List<SqlOrderBy> getOrderBy()
	{ return this.orderBy; }

	public SqlLimit getLimit()
	{ return this.limit; }

	/**
	 * The counts treat a clause that was never created as size 0 rather than failing on null.
	 */
	public int getSelectCount()
	{ return this.select != null ? this.select.size() : 0; }

	public int getJoinCount()
	{ return this.joins != null ? this.joins.size() : 0; }

	/**
	 * Stores the given list itself, so later builder calls append into the caller's list, and null
	 * clears the clause.
	 */
	public void setSelect(List<ColumnRef> select)
	{ this.select = select; }

	public void setDistinct(boolean distinct)
	{ this.distinct = distinct; }

	public void setForUpdate(boolean newForUpdate)
	{ this.forUpdate = newForUpdate; }

	public void setFrom(TableRef from)
	{ this.from = from; }

	public void setJoins(List<SqlJoin> joins)
	{ this.joins = joins; }

	public void setWhere(List<SqlCond> where)
	{ this.where = where; }

	public void setGroupBy(List<ColumnRef> groupBy)
	{ this.groupBy = groupBy; }

	public void setHaving(List<SqlCond> having)
	{ this.having = having; }

	public void setOrderBy(List<SqlOrderBy> orderBy)
	{ this.orderBy = orderBy; }

	public void setLimit(SqlLimit limit)
	{ this.limit = limit; }

	public SqlQuery select(List<ColumnRef> cols) throws APIException
	{
		// Null or empty input leaves select untouched, so it stays null if nothing was ever
		// chosen; capacity starts at the larger of the input size and 10.
		if (cols == null || cols.isEmpty()) return this;
		if (select == null) select = new ArrayList<ColumnRef>(Math.max(cols.size(), 10));
		select.addAll(cols);
		return this;
	}

	public SqlQuery select(ColumnRef... cols) throws APIException
	{ return cols != null ? select(Arrays.asList(cols)) : this; }

	public SqlQuery distinct()
	{
		distinct = true;
		return this;
	}

	public SqlQuery forUpdate()
	{
		forUpdate = true;
		return this;
	}

	public SqlQuery from(TableRef table) throws APIException
	{ from = table; return this; }

	/**
	 * Every join method funnels here, and joins are kept in call order; crossJoin passes a null
	 * condition because a cross join has no ON clause.
	 */
	private SqlQuery join(SqlJoin.JoinType type, TableRef table, SqlCond cond) throws APIException
	{
		if (joins == null) joins = new ArrayList<SqlJoin>();
		joins.add(new SqlJoin(type, table, cond));
		return this;
	}

	/**
	 * The two-column joins are shorthand for an equality condition built with SqlCond.eq, so
	 * innerJoin(t, a, b) joins t on a = b.
	 */
	private SqlQuery join(SqlJoin.JoinType type, TableRef table, ColumnRef left, ColumnRef right)
		throws APIException
	{ return join(type, table, SqlCond.eq(left, right)); }

	public SqlQuery innerJoin(TableRef table, SqlCond cond)
		throws APIException
	{ return join(SqlJoin.JoinType.INNER, table, cond); }

	public SqlQuery innerJoin(TableRef table, ColumnRef left, ColumnRef right)
		throws APIException
	{ return join(SqlJoin.JoinType.INNER, table, left, right); }

	public SqlQuery leftJoin(TableRef table, SqlCond cond)
		throws APIException
	{ return join(SqlJoin.JoinType.LEFT, table, cond); }

	public SqlQuery leftJoin(TableRef table, ColumnRef left, ColumnRef right)
		throws APIException
	{ return join(SqlJoin.JoinType.LEFT, table, left, right); }

	public SqlQuery rightJoin(TableRef table, SqlCond cond)
		throws APIException
	{ return join(SqlJoin.JoinType.RIGHT, table, cond); }

	public SqlQuery rightJoin(TableRef table, ColumnRef left, ColumnRef right)
		throws APIException
	{ return join(SqlJoin.JoinType.RIGHT, table, left, right); }

	public SqlQuery fullJoin(TableRef table, SqlCond cond)
		throws APIException
	{ return join(SqlJoin.JoinType.FULL, table, cond); }

	public SqlQuery fullJoin(TableRef table, ColumnRef left, ColumnRef right)
		throws APIException
	{ return join(SqlJoin.JoinType.FULL, table, left, right); }

	public SqlQuery crossJoin(TableRef table)
		throws APIException
	{ return join(SqlJoin.JoinType.CROSS, table, null); }

	public SqlQuery where(SqlCond cond)
	{
		// A single condition is appended as given, and repeated where calls add to the same list
		// rather than replacing it.
		if (where == null) where = new ArrayList<SqlCond>();
		where.add(cond);
		return this;
	}

	public SqlQuery where(SqlCond... conds)
	{ return conds != null ? where(Arrays.asList(conds)) : this; }

	public SqlQuery where(List<SqlCond> conds)
	{
		// Null or empty lists are ignored so that the clause is not created only to stay empty.
		if (conds == null || conds.size() <= 0) return this;
		if (where == null) where = new ArrayList<SqlCond>();
		for (SqlCond cond : conds)  where.add(cond);
		return this;
	}

	public SqlQuery groupBy(ColumnRef col)
	{
		if (groupBy == null) groupBy = new ArrayList<ColumnRef>();
		groupBy.add(col);
		return this;
	}

	/**
	 * The varargs forms wrap the array with Arrays.asList and reuse the checks in the list
	 * overload.
	 */
	public SqlQuery groupBy(ColumnRef... cols)
	{ return cols != null ? groupBy(Arrays.asList(cols)) : this; }

	public SqlQuery groupBy(List<ColumnRef> cols)
	{
		if (cols == null || cols.size() <= 0) return this;
		if (groupBy == null) groupBy = new ArrayList<ColumnRef>();
		for (ColumnRef col : cols) groupBy.add(col);
		return this;
	}

	public SqlQuery having(SqlCond cond)
	{
		if (having == null) having = new ArrayList<SqlCond>();
		having.add(cond);
		return this;
	}

	public SqlQuery having(SqlCond... conds)
	{ return conds != null ? having(Arrays.asList(conds)) : this; }

	public SqlQuery having(List<SqlCond> conds)
	{
		if (conds == null || conds.size() <= 0) return this;
		if (having == null) having = new ArrayList<SqlCond>();
		for (SqlCond cond : conds) having.add(cond);
		return this;
	}

	/**
	 * The one-column forms build a SqlOrderBy, which throws APIException for a null column; the
	 * list form makes every column ascending.
	 */
	public SqlQuery orderBy(ColumnRef ref) throws APIException
	{ return orderBy(new SqlOrderBy(ref)); }

	public SqlQuery orderBy(ColumnRef ref, SqlOrderBy.Direction direction)
		throws APIException
	{ return orderBy(new SqlOrderBy(ref, direction)); }

	public SqlQuery orderBy(SqlOrderBy newOrderBy) throws APIException
	{
		// A null sort entry is skipped rather than stored.
		if (newOrderBy == null) return this;
		if (orderBy == null) orderBy = new ArrayList<SqlOrderBy>();
		orderBy.add(newOrderBy);
		return this;
	}

	public SqlQuery orderBy(List<ColumnRef> cols) throws APIException
	{
		if (cols == null || cols.size() <= 0) return this;
		if (orderBy == null) orderBy = new ArrayList<SqlOrderBy>();
		for (ColumnRef col : cols) orderBy.add(new SqlOrderBy(col));
		return this;
	}

	public SqlQuery asc() throws APIException
	{
		int size;
		// Throws "SqlOrderByInvalid" when nothing has been ordered yet; otherwise only the last
		// entry changes, so orderBy(a).orderBy(b).desc() sorts a ascending and b descending.
		if (orderBy == null || (size = orderBy.size()) == 0) throw SqlOrderBy.invalid();
		orderBy.get(size - 1).asc();
		return this;
	}

	public SqlQuery desc() throws APIException
	{
		int size;
		if (orderBy == null || (size = orderBy.size()) == 0) throw SqlOrderBy.invalid();
		orderBy.get(size - 1).desc();
		return this;
	}

	/**
	 * These build a SqlLimit, which rejects negative values, and replace any earlier limit;
	 * limit(10) means offset 0.
	 */
	public SqlQuery limit(int count)
		throws APIException
	{ return limit(new SqlLimit(count)); }

	public SqlQuery limit(int offset, int count)
		throws APIException
	{ return limit(new SqlLimit(offset, count)); }

	public SqlQuery limit(SqlLimit limit)
	{
		// A later call overwrites the earlier limit, and passing null removes it.
		this.limit = limit;
		return this;
	}

	public String toString()
	{
		// Only clauses that are not null are printed, each on its own tab-indented line.
		StringBuilder sb = new StringBuilder()
			.append("SqlQuery")
			.append("[\n\ttype=").append(type);
		if (select  != null) sb.append("\n\tselect=").append(select);
		if (from    != null) sb.append("\n\tfrom=").append(from);
		if (joins   != null) sb.append("\n\tjoins=").append(joins);
		if (where   != null) sb.append("\n\twhere=").append(where);
		if (groupBy != null) sb.append("\n\tgroupBy=").append(groupBy);
		if (having  != null) sb.append("\n\thaving=").append(having);
		if (orderBy != null) sb.append("\n\torderBy=").append(orderBy);
		if (limit   != null) sb.append("\n\tlimit=").append(limit);
		return sb.append("\n]").toString();
	}

	private Object[] toArrayV1()
	{
		throw new UnsupportedOperationException("Not implemented, yet.");
	}

	private SqlQuery fromArrayV1(Object[] data) throws APIException
	{
		throw new UnsupportedOperationException("Not implemented, yet.");
	}

	// Marshallable:

	public Object[] toArray(){ return this.toArrayV1(); }
	public Object[] toArray(Version version) throws APIException { return this.toArrayV1(); }
	public SqlQuery fromArray(Object[] data) throws APIException { return fromArrayV1(data); }
	public SqlQuery fromArray(Object[] data, Version version) throws APIException { return fromArrayV1(data); }

}
