/*
 * Pairs one column reference with an ascending or descending sort direction, defaulting to
 * ascending when none is given and refusing a null column. asc and desc change the direction in
 * place and return the same object, which is how SqlQuery alters the most recently added sort
 * entry. The wire form is [column key, direction].
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

/**
 * An encapsulation of an SqlQuery ORDER BY expression.
 */
public class SqlOrderBy
	implements Marshallable<SqlOrderBy>
{

	public enum Direction
	{
		ASC,
		DESC
	}

	private ColumnRef ref;
	private Direction direction;

	SqlOrderBy() {}

	public SqlOrderBy(ColumnRef col) throws APIException
	{
		this(col, Direction.ASC);
	}

	public SqlOrderBy(ColumnRef col, Direction direction)
		throws APIException
	{
		if (col == null) throw invalid();
		this.direction = direction != null ? direction : Direction.ASC;
		this.ref = col;
	}

	public SqlOrderBy asc()
	{
		direction = Direction.ASC;
		return this;
	}

	public SqlOrderBy desc()
	{
		direction = Direction.DESC;
		return this;
	}

	public boolean isAscending()
	{ return direction == Direction.ASC; }

	public boolean isDescending()
	{ return direction == Direction.DESC; }

	public ColumnRef getColumnRef()
	{ return this.ref; }

	/**
	 * This is package-visible so SqlQuery.asc and desc can raise the same "SqlOrderByInvalid" code
	 * when no sort entry exists.
	 */
	static APIException invalid()
	{ return new APIException("SqlOrderByInvalid"); }

	static APIException invalid(APIException cause)
	{ return new APIException("SqlOrderByInvalid", cause); }

	public String toString()
	{ return "SqlOrderBy[ref=" + ref + ",direction=" + direction + ']'; }

	private Object[] toArrayV1()
	{ return new Object[] { ref != null ? ref.getKey() : null, direction }; }

	private SqlOrderBy fromArrayV1(Object[] data) throws APIException
	{
		// Exactly two elements are required, and the column is rebuilt from the first one by
		// ColumnRef.parse.
		if (data == null || data.length != 2) throw invalid();
		ref = ColumnRef.parse(data[0]);
		direction = TextUtils.<Direction>toEnum(Direction.class, data[1]);
		if (direction == null) {
			// When the second element does not resolve to a Direction constant, it is read as a
			// boolean where true means DESC, so ["price", true] sorts descending, while false, the
			// default passed to toBoolean, gives ASC.
			direction = TextUtils.toBoolean(data[1], false) ? Direction.DESC : Direction.ASC;
		}
		return this;
	}

	// Marshallable:

	public Object[] toArray(){ return this.toArrayV1(); }
	public Object[] toArray(Version version) throws APIException { return this.toArrayV1(); }
	public SqlOrderBy fromArray(Object[] data) throws APIException { return fromArrayV1(data); }
	public SqlOrderBy fromArray(Object[] data, Version version) throws APIException { return fromArrayV1(data); }

}
