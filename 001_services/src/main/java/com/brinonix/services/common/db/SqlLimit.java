/*
 * Keeps the count and offset of a LIMIT/OFFSET window and rejects negative values with an
 * APIException coded "SqlLimitInvalid" when it is built or parsed. The wire array puts the offset
 * before the count and drops the offset when it is zero, and fromArray reads either shape back
 * into this object.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

/**
 * A pseudo-class that encapsulates the LIMIT [offset,] limit or OFFSET syntax that most queries
 * support.
 */
public class SqlLimit
	implements Marshallable<SqlLimit>
{

	private int count;
	private int offset;

	public SqlLimit() {}

	public SqlLimit(int count)
		throws APIException
	{
		// A count-only limit starts at offset 0, so new SqlLimit(10) is the same window as new
		// SqlLimit(0, 10).
		this(0, count);
	}

	public SqlLimit(int offset, int count)
		throws APIException
	{
		this.count = count;
		this.offset = offset;
		if (count < 0 || offset < 0) throw invalid();
	}

	public int getCount()
	{ return count; }

	public int getOffset()
	{ return offset; }

	public void setCount(int count)
	{ this.count = count; }

	public void setOffset(int offset)
	{ this.offset = offset; }

	private APIException invalid()
	{ return new APIException("SqlLimitInvalid"); }

	private APIException invalid(Throwable cause)
	{ return new APIException("SqlLimitInvalid", cause); }

	public String toString()
	{
		StringBuilder sb = new StringBuilder()
			.append("SqlLimit[count=").append(count);
		// A zero offset is left out of the text, so (0, 10) prints "SqlLimit[count=10]" and (20,
		// 10) prints "SqlLimit[count=10,offset=20]".
		if (offset > 0) sb.append(",offset=").append(offset);
		return sb.append(']').toString();
	}

	private Object[] toArrayV1()
	{
		// The offset comes first to mirror LIMIT offset, count; for example (20, 10) becomes [20,
		// 10] and (0, 10) becomes just [10].
		return offset != 0
			? new Object[] { offset, count }
			: new Object[] { count };
	}

	/**
	 * Parses in place and returns this. A one-element array is a count, a two-element array is
	 * offset then count, and any other length, including zero, is rejected.
	 */
	public SqlLimit fromArrayV1(Object[] data) throws APIException
	{
		if (data == null) throw invalid();
		switch (data.length) {
			case 1:
				// The offset is reset so that a reused object parsing [10] does not keep an
				// earlier offset.
				offset = 0;
				try {
					count = TextUtils.toIntEx(data[0]);
				}
				catch (NumberFormatException nfe) {
					throw invalid(nfe);
				}
				if (count < 0) throw invalid();
				break;

			case 2:
				try {
					offset = TextUtils.toIntEx(data[0]);
					count  = TextUtils.toIntEx(data[1]);
				}
				catch (NumberFormatException nfe) {
					throw invalid(nfe);
				}
				if (count < 0 || offset < 0) throw invalid();
				break;

			default:
				throw invalid();
		}
		return this;
	}

	// Marshallable:

	public Object[] toArray(){ return this.toArrayV1(); }
	public Object[] toArray(Version version) throws APIException { return this.toArrayV1(); }
	public SqlLimit fromArray(Object[] data) throws APIException { return fromArrayV1(data); }
	public SqlLimit fromArray(Object[] data, Version version) throws APIException { return fromArrayV1(data); }

}
