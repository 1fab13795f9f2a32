package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;

/**
 * An encapsulated SQL function.
 */
public class SqlFunction
	implements Marshallable<SqlFunction>, Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Each constant's toArray/fromArray pair defines its wire form: element 0 is the constant
	 * itself, and any following elements are that function's parameters.
	 */
	public enum FunctionType
	{
		/** Count (aggregate, parameter = DISTINCT boolean)
		 */
		COUNT(true) {
			@Override
			Object[] toArray(SqlFunction fn)
			{
				// DISTINCT is written only when set, so a plain COUNT marshals as the one-element
				// array { COUNT }.
				return fn.getDistinct()
					? new Object[] { this, Boolean.TRUE }
					: new Object[] { this };
			}

			@Override
			SqlFunction fromArray(Object[] data) throws APIException
			{
				SqlFunction fn = new SqlFunction();
				fn.type = this;
				// A missing second element leaves distinct false, so both { COUNT } and { COUNT,
				// false } read back as a non-distinct count.
				if (data.length > 1) {
					fn.distinct = TextUtils.toBoolean(data[1], false);
				}
				return fn;
			}
		},

		/** Maximum value (aggregate)
		 */
		MAX(true),

		/** Minimum value (aggregate)
		 */
		MIN(true),

		/** Substring (parameters = start [, length])
		 */
		SUBSTR(false) {
			@Override
			Object[] toArray(SqlFunction fn)
			{
				// A negative length means "to the end", so it is left off: substr(3) marshals as {
				// SUBSTR, 3 } and substr(3, 5) as { SUBSTR, 3, 5 }.
				return fn.getLen() >= 0
					? new Object[] { this, fn.getPos(), fn.getLen() }
					: new Object[] { this, fn.getPos() };
			}

			@Override
			SqlFunction fromArray(Object[] data) throws APIException
			{
				// SUBSTR needs a start position, so { SUBSTR } alone is rejected rather than
				// defaulting the position.
				if (data.length < 2) throw malformed(this.name());
				SqlFunction fn = new SqlFunction();
				fn.type = this;
				fn.pos = TextUtils.toInt(data[1], 0);
				// Only a third element sets the length; otherwise it stays -1, matching what
				// toArray leaves out.
				if (data.length >= 3) fn.len = TextUtils.toInt(data[2], -1);
				return fn;
			}
		},

		/** Sum (aggregate)
		 */
		SUM(true),

		/** Average (aggregate)
		 */
		AVG(true),

		/** Percentage relative to a divisor column (aggregate). The name of the
		 *  divisor column is given as a parameter.
		 */
		PCT(true) {
			@Override
			Object[] toArray(SqlFunction fn)
			{
				return fn.getDivisor() != null
					? new Object[] { this, fn.getDivisor() }
					: new Object[] { this };
			}

			@Override
			SqlFunction fromArray(Object[] data) throws APIException
			{
				SqlFunction fn = new SqlFunction();
				fn.type = this;
				if (data.length > 1) fn.divisorName = TextUtils.toString(data[1], null);
				return fn;
			}
		};

		private boolean aggregate;

		private FunctionType(boolean aggregate) { this.aggregate = aggregate; }

		/** Returns TRUE if this function is an aggregate.
		 */
		public boolean isAggregate() { return aggregate; }

		/**
		 * Default wire form for parameterless functions.
		 */
		Object[] toArray(SqlFunction fn)
		{
			return new Object[] { this };
		}

		/**
		 * Returns a new instance rather than filling the receiver, so callers must use the
		 * returned object.
		 */
		SqlFunction fromArray(Object[] data) throws APIException
		{
			SqlFunction fn = new SqlFunction();
			fn.type = this;
			return fn;
		}
	}

	protected FunctionType type     = null;
	protected boolean      distinct = false;
	protected int          pos      = 0;
	/**
	 * -1 marks "no length"; any negative value is treated the same way by toArray.
	 */
	protected int          len      = -1;
	protected String       divisorName;

	SqlFunction() {}

	/** Returns the function type.
	 */
	public FunctionType getFunctionType() { return type; }

	/** Returns TRUE if this is a distinct query function.
	 */
	public boolean getDistinct() { return distinct; }

	/** Returns the substring starting position.
	 */
	public int getPos() { return pos; }

	/** Returns the string length.
	 */
	public int getLen() { return len; }

	/** Returns TRUE if this is an aggregate function.
	 */
	public boolean isAggregate() { return type.isAggregate(); }

	/** Returns the divisor name for PCT functions.
	 */
	public String getDivisor() { return divisorName; }

	/**********************************************************************************************
	 * QUICK INITIALIZERS
	 **/

	/** Returns COUNT.
	 */
	public static SqlFunction count() { return count(false); }

	/** Returns COUNT.
	 */
	public static SqlFunction count(boolean distinct)
	{
		SqlFunction fn = new SqlFunction();
		fn.type     = FunctionType.COUNT;
		fn.distinct = distinct;
		return fn;
	}

	/** Returns MAX.
	 */
	public static SqlFunction max()
	{
		SqlFunction fn = new SqlFunction();
		fn.type = FunctionType.MAX;
		return fn;
	}

	/** Returns MIN.
	 */
	public static SqlFunction min()
	{
		SqlFunction fn = new SqlFunction();
		fn.type = FunctionType.MIN;
		return fn;
	}

	/** Returns AVG.
	 */
	public static SqlFunction avg()
	{
		SqlFunction fn = new SqlFunction();
		fn.type = FunctionType.AVG;
		return fn;
	}

	/** Returns SUBSTR.
	 */
	public static SqlFunction substr(int pos)
	{
		SqlFunction fn = new SqlFunction();
		fn.type = FunctionType.SUBSTR;
		fn.pos  = pos;
		return fn;
	}

	/** Returns SUBSTR.
	 */
	public static SqlFunction substr(int pos, int len)
	{
		// Any negative length falls back to the one-argument form, so substr(2, -7) is the same as
		// substr(2).
		if (len < 0) return substr(pos);
		SqlFunction fn = new SqlFunction();
		fn.type = FunctionType.SUBSTR;
		fn.pos  = pos;
		fn.len  = len;
		return fn;
	}

	/** Returns SUM.
	 */
	public static SqlFunction sum()
	{
		SqlFunction fn = new SqlFunction();
		fn.type = FunctionType.SUM;
		return fn;
	}

	/** Returns PCT.
	 */
	public static SqlFunction pct(String divisorName)
	{
		SqlFunction fn = new SqlFunction();
		fn.type = FunctionType.PCT;
		fn.divisorName = divisorName;
		return fn;
	}

	/**
	 * A null type name is reported as the text "(null)" so the exception always carries a detail
	 * string.
	 */
	public static APIException malformed(String type)
	{
		return new APIException(
			"SqlFunctionMalformed",
			type != null ? type : "(null)"
		);
	}

	private Object[] toArrayV1()
	{
		return type != null ? type.toArray(this) : null;
	}

	/**********************************************************************************************
	 * SERIALIZATION SUPPORT
	 **/

	private SqlFunction fromArrayV1(Object[] data) throws APIException
	{
		// Element 0 must name the function type; an empty or headless array cannot be dispatched.
		if (data == null || data.length == 0 || data[0] == null) {
			throw malformed(null);
		}
		// Type is also stored on this instance, but the result comes from the constant's
		// fromArray, which builds and returns a separate object.
		type = TextUtils.<FunctionType>toEnum(FunctionType.class, data[0]);
		if (type == null) {
			throw malformed(TextUtils.toString(data[0], null));
		}
		return type.fromArray(data);
	}

	// Marshallable:

	public Object[] toArray(){ return this.toArrayV1(); }
	public Object[] toArray(Version version) throws APIException { return this.toArrayV1(); }
	public SqlFunction fromArray(Object[] data) throws APIException { return fromArrayV1(data); }
	public SqlFunction fromArray(Object[] data, Version version) throws APIException { return fromArrayV1(data); }

}
