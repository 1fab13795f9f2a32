/*
 * Holds one filter of a report: the report id, a left column, a comparison operator and a
 * right-hand expression. Operator maps each comparison to the one-character code kept in the
 * database. The array form carries the five values in a fixed order, and the Version argument does
 * not change that layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;

/**
 * DBO representing a "ReportFilter" definition.
 *
 */
public final class ReportFilterDBO extends DBObject<ReportFilterDBO> implements Serializable
{

	// """""""""""""""""""""""""""""" Constants """""""""""""""""""""""""""""""

	private static final long serialVersionUID = 1L;
	public static final String TYPE_KEY = "ReportFilter";

	// ~~~~~~~~~~ Helpers ~~~~~~~~~~

	public static enum Operator
	{
		EQUALS('='),
		NOT_EQUALS('Q'),
		GREATER_THAN('>'),
		GREATER_THAN_EQUALS('G'),
		LESS_THAN('<'),
		LESS_THAN_EQUALS('L'),
		LIKE('K'),
		NOT_LIKE('N'),
		IN('I'),
		NOT_IN('O'),
		PROJECT_IN('P'),
		BUILD_IN('B');

		public static final Class<Operator> CLASS = Operator.class;

		public final char code;

		Operator(char code)
		{
			this.code = code;
		}

		/**
		 * Inverse of the code field: each constant's code has exactly one case here, so a new
		 * constant needs a new case too, and any other character gives null.
		 */
		public static Operator fromDB(char code)
		{
			switch (code)
			{
			case '=':
				return EQUALS;
			case 'Q':
				return NOT_EQUALS;
			case '>':
				return GREATER_THAN;
			case 'G':
				return GREATER_THAN_EQUALS;
			case '<':
				return LESS_THAN;
			case 'L':
				return LESS_THAN_EQUALS;
			case 'K':
				return LIKE;
			case 'N':
				return NOT_LIKE;
			case 'I':
				return IN;
			case 'O':
				return NOT_IN;
			case 'P':
				return PROJECT_IN;
			case 'B':
				return BUILD_IN;
			default:
				return null;
			}
		}

		/**
		 * Parses the enum constant name, not the code char, from a string; an Operator is returned
		 * as is, and anything else gives null.
		 */
		public static Operator fromObject(Object o) throws APIException
		{
			return TextUtils.toEnum(CLASS, o);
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
		// Always live; no part of the filter's state is checked.
		return true;
	}

	// """""""""""""""""""""""""""""" Properties """""""""""""""""""""""""""""""

	private String uuid, reportId, leftColumn, rightExpr;
	private Operator operator;

	// ~~~~~~~~~~ Accessors ~~~~~~~~~~

	public String getUuid()
	{
		return uuid;
	}

	public String getReportId()
	{
		return reportId;
	}

	public String getLeftColumn()
	{
		return leftColumn;
	}

	public Operator getOperator()
	{
		return operator;
	}

	public String getRightExpr()
	{
		return rightExpr;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setReportId(String reportId)
	{
		this.reportId = reportId;
	}

	public void setLeftColumn(String leftColumn)
	{
		this.leftColumn = leftColumn;
	}

	public void setOperator(Operator operator)
	{
		this.operator = operator;
	}

	public void setRightExpr(String rightExpr)
	{
		this.rightExpr = rightExpr;
	}

	// """""""""""""""""""""""""""""" API """"""""""""""""""""""""""""""""""""""

	// ~~~~~~~~~~ External Data ~~~~~~~~~~

	private Object[] toArrayV1()
	{
		// The operator goes out as the enum object, which fromArrayV1 accepts as well as its String
		// name.
		return new Object[] { getUuid(), getReportId(), getLeftColumn(), getOperator(), getRightExpr() };
	}

	private ReportFilterDBO fromArrayV1(Object[] data) throws APIException
	{
		// Five slots, in the order toArrayV1 writes them: uuid, reportId, leftColumn, operator,
		// rightExpr.
		checkArray(5, data);
		// Fields are assigned directly rather than through the setters, and each one is
		// overwritten, with null where a slot gives nothing.
		uuid = TextUtils.toString(data[0], null);
		reportId = TextUtils.toString(data[1], null);
		leftColumn = TextUtils.toString(data[2], null);
		operator = Operator.fromObject(data[3]);
		rightExpr = TextUtils.toString(data[4], null);
		// Returns the receiver, updated in place.
		return this;
	}

	public Object[] toArray()
	{
		return toArrayV1();
	}

	public Object[] toArray(Version version) throws APIException
	{
		// version is not consulted; the V1 layout is the only one built here.
		return toArrayV1();
	}

	public ReportFilterDBO fromArray(Object[] data) throws APIException
	{
		return fromArrayV1(data);
	}

	public ReportFilterDBO fromArray(Object[] data, Version version) throws APIException
	{
		return fromArrayV1(data);
	}

}
