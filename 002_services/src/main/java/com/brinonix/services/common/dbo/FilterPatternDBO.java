/*
 * Holds one filter pattern row: the owning filter id, its ordinal, the pattern text, an Action and
 * a notification level. It converts the row to and from a five-slot object array in that order.
 * fromArray writes through the setters, so toArray reads back through the same getters. Action
 * maps each constant to a one-character database code. Equality and hashing use only the ordinal,
 * and isLive always reports false for this type.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class FilterPatternDBO extends DBObject {

	public static final String TYPE_KEY = "FilterPattern";

	@Override public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override public boolean isLive() {
		return false;
	}
	
	private int filterId = 0;
	private int filterOrdinal = 0;
	private String pattern = "";
	/**
	 * Starts as FAIL and can never become null: setAction ignores null, the constructor turns a
	 * null argument into FAIL, and clone copies through setAction.
	 */
	private Action action = Action.FAIL;
	private int notificationLevel = 0;
	
	public FilterPatternDBO() {
		super();
	}
	
	public FilterPatternDBO(int newFilterId, int newFilterOrdinal, String newPattern, Action newAction, int newNotificationLevel) {
		this();
		filterId = newFilterId;
		filterOrdinal = newFilterOrdinal;
		pattern = newPattern;
		action = newAction != null ? newAction : Action.FAIL;
		notificationLevel = newNotificationLevel;
	}
	public Action getAction() {
		return action;
	}

	public int getFilterId() {
		return filterId;
	}

	public int getFilterOrdinal() {
		return filterOrdinal;
	}

	public String getPattern() {
		return pattern;
	}
	
	public int getNotificationLevel() {
		return notificationLevel;
	}
	
	public void setAction(Action action) {
		if(action != null) {
			this.action = action;
		}
	}

	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}

	public void setFilterOrdinal(int newOrdinal) {
		filterOrdinal = newOrdinal;
	}

	public void setPattern(String newPattern) {
		pattern = newPattern;
	}

	public void setNotificationLevel(int notificationLevel) {
		this.notificationLevel = notificationLevel;
	}

	/**
	 * Two patterns are equal when their ordinals match, even if filterId, pattern or action
	 * differ; for example, ordinal 3 of filter 1 equals ordinal 3 of filter 2. hashCode returns
	 * that same ordinal, so the two methods agree in hash-based collections.
	 */
	@Override public boolean equals(Object o) {
		return o instanceof FilterPatternDBO ? getFilterOrdinal() == ((FilterPatternDBO)o).getFilterOrdinal() : false;
	}

	@Override public int hashCode() {
		return getFilterOrdinal();
	}

	@Override public FilterPatternDBO fromArray(final Object[] data) throws APIException {
		// Needs five slots in the order toArray writes them, and each converter is given the
		// current value as its fallback.
		checkArray(5, data);
		setFilterId(TextUtils.toInt(data[0], getFilterId()));
		setFilterOrdinal(TextUtils.toInt(data[1], getFilterOrdinal()));
		setPattern(TextUtils.toString(data[2], getPattern()));
		// An Action slot is used as is; any other non-String slot yields null, which setAction ignores, leaving the previous action.
		setAction(TextUtils.toEnum(Action.CLASS, data[3]));
		setNotificationLevel(TextUtils.toInt(data[4], getNotificationLevel()));
		return this;
	}

	@Override public Object[] toArray() {
		return new Object[] {
				getFilterId(),
				getFilterOrdinal(),
				getPattern(),
				getAction(),
				getNotificationLevel()
		};
	}

	/**
	 * Zero is rejected as well, so the field's default id never passes; sanityCheckOrdinal below
	 * differs by accepting zero.
	 */
	public static void sanityCheckFilterId(final int filterId) throws APIException {
		if(filterId <= 0) throw APIException.invalid("Filter", "ID");
	}

	public static void sanityCheckOrdinal(final int ordinal) throws APIException {
		if(ordinal < 0) throw APIException.invalid(TYPE_KEY, "ID");
	}

	@Override public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getName() + "[");
		builder.append("filterId=" + getFilterId() + ", ");
		builder.append("ordinal=" + getFilterOrdinal() + ", ");
		builder.append("pattern=" + getPattern() + ", ");
		builder.append("action=" + getAction() + ", ");
		builder.append("notificationLevel=" + getNotificationLevel() + "]");
		return builder.toString();
	}

	/**
	 * Builds a fresh object and copies every field through the setters; getAction never returns
	 * null, so the copied action is always applied.
	 */
	@Override public FilterPatternDBO clone() {
		FilterPatternDBO newPat = new FilterPatternDBO();
		newPat.setAction(getAction());
		newPat.setFilterId(getFilterId());
		newPat.setFilterOrdinal(getFilterOrdinal());
		newPat.setNotificationLevel(getNotificationLevel());
		newPat.setPattern(getPattern());
		return newPat;
	}

	public static enum Action {
		
		CLEAR('C'),
		CLEAR_AND_HALT('S'),
		CLEAR_WARNING('U'),
		CLEAR_WARNING_AND_HALT('G'),
		FAIL('F'),
		FAIL_AND_HALT('H'),
		HALT('I'),
		INCLUDE('A'),
		NOTIFY_CHANGERS('R'),
		WARNING('N');
		
		public static final Class<Action> CLASS = Action.class;
		
		public final char code;

		private Action(char code) {
			this.code = code;
		}
		
		/**
		 * Reverses the code field for every constant. A blank ' ' means no action and returns
		 * null, while any other unknown character, such as 'X', falls back to FAIL.
		 */
		public static Action fromDB(final char c) {
			switch (c) {
				case 'C':
					return CLEAR;
				case 'S':
					return CLEAR_AND_HALT;
				case 'U':
					return CLEAR_WARNING;
				case 'G':
					return CLEAR_WARNING_AND_HALT;
				case 'F':
					return FAIL;
				case 'H':
					return FAIL_AND_HALT;
				case 'I':
					return HALT;
				case 'A':
					return INCLUDE;
				case 'R':
					return NOTIFY_CHANGERS;
				case 'N':
					return WARNING;
				case ' ':
					return null;
				default:
					return FAIL;
			}
		}
		
		/**
		 * Only Strings are parsed, by constant name through TextUtils.toEnum; an Action instance
		 * or any other object yields null.
		 */
		public static Action fromObject(final Object o) throws APIException {
			if(!(o instanceof String)) return null;
			return TextUtils.toEnum(CLASS, (String)o);
		}
		
	}

	
}
