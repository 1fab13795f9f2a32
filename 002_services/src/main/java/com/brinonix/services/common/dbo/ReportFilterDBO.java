/*
 * Holds one filter condition of a report: a left column, an Operator and a right-hand expression,
 * tied to its report by reportId. fromArray reads five slots straight into this instance and
 * returns it, and toArray writes them back in the same order. The Operator enum maps each
 * one-character stored code to a constant.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class ReportFilterDBO extends DBObject {
	public static final String TYPE_KEY = "ReportFilter";

	private String uuid;
	private String reportId;
	private String leftColumn;
	private Operator operator;
	private String rightExpr;
	
	@Override
	public ReportFilterDBO fromArray(Object[] data) throws APIException {
		// Slots are 0 uuid, 1 reportId, 2 leftColumn, 3 operator, 4 rightExpr, and the fields are
		// assigned directly rather than through the setters.
		checkArray(5, data);
		uuid = TextUtils.toString(data[0], null);
		reportId = TextUtils.toString(data[1], null);
		leftColumn = TextUtils.toString(data[2], null);
		operator = Operator.fromObject(data[3]);
		rightExpr = TextUtils.toString(data[4], null);
		return this;
	}

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		// Always true, unlike ReportDBO, which needs a uuid to be live.
		return true;
	}

	public Object[] toArray() {
		return new Object[] {getUuid(), getReportId(), getLeftColumn(), getOperator(), getRightExpr()};
	}

	public String getUuid() {
		return uuid;
	}
	
	public String getReportId() {
		return reportId;
	}
	
	public String getLeftColumn() {
		return leftColumn;
	}
	
	public Operator getOperator() {
		return operator;
	}
	
	public String getRightExpr() {
		return rightExpr;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	
	public void setLeftColumn(String leftColumn) {
		this.leftColumn = leftColumn;
	}
	
	public void setOperator(Operator operator) {
		this.operator = operator;
	}
	
	public void setRightExpr(String rightExpr) {
		this.rightExpr = rightExpr;
	}
	
	public enum Operator {
		EQUALS('='),
		/**
		 * Only =, > and < store the operator symbol itself; the others, such as NOT_EQUALS, use a
		 * letter, so check here or in fromDB before adding a code.
		 */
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
		
		Operator(char code) {
			this.code = code;
		}

		public static Operator fromDB(char code) {
			switch (code) {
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
			}
			// An unknown code returns null rather than throwing.
			return null;
		}
		
		/**
		 * An Operator is returned as is; other non-String input gives null; a String is passed on
		 * to TextUtils.toEnum.
		 */
		public static Operator fromObject(Object value) throws APIException {
			return TextUtils.toEnum(CLASS, value);
		}

	}

}
