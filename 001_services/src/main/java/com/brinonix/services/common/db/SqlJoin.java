package com.brinonix.services.common.db;

import java.io.Serializable;

/**
 * One JOIN clause of an SqlQuery: the kind of join, the table joined and the ON condition (null
 * for a CROSS join).
 */
public class SqlJoin
	implements Serializable
{

	public enum JoinType
	{
		INNER, LEFT, RIGHT, FULL, CROSS
	}

	private static final long serialVersionUID = 1L;

	private final JoinType type;
	private final TableRef table;
	/**
	 * Null for a CROSS join; toString then prints on=null.
	 */
	private final SqlCond  cond;

	public SqlJoin(JoinType type, TableRef table, SqlCond cond)
	{
		this.type  = type;
		this.table = table;
		this.cond  = cond;
	}

	public String toString()
	{
		// 64 is only a starting capacity; longer table or condition text grows the builder.
		StringBuilder sb = new StringBuilder(64);
		return sb.append("SqlJoin[")
			.append("type=").append(type)
			.append(",table=").append(table)
			.append(",on=").append(cond)
			.append(']').toString();
	}

}
