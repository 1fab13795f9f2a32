/*
 * Models one entry of a filter: a match pattern, an Action, a notification level and an optional
 * included-filter UUID, plus the owning filter's UUID and the 1-based ordinal that FilterDBO
 * maintains. Action maps each constant to a one-character code; fromDB decodes those codes, and
 * fromObject converts loose values during array loading. Once built, the object never holds a null
 * action, because the constructor substitutes FAIL and setAction skips null. Static checks reject
 * empty keys and negative ordinals before use, and the array form carries all seven fields in a
 * fixed order.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.Objects;

public final class FilterPatternDBO extends UUIDKeyedDBObject<FilterPatternDBO> implements Cloneable, Diffable<FilterPatternDBO>
{
	public static final String TYPE_KEY = "FilterPattern";

	@Override
	public String getTypeKey()
	{
		return TYPE_KEY;
	}

	@Override
	public boolean isLive()
	{
		return !TextUtils.isEmpty(getUuid());
	}

	/**
	 * Each constant carries a one-character code, and fromDB is the reverse mapping. A constant
	 * with no case there reads back as FAIL.
	 */
	public static enum Action
	{
		CLEAR('C'),
		CLEAR_AND_HALT('S'),
		CLEAR_WARNING('U'),
		CLEAR_WARNING_AND_HALT('G'),
		FAIL('F'),
		FAIL_AND_HALT('H'),
		HALT('I'),
		INCLUDE('A'),
		NOTIFY_CHANGERS('R'),
		WARNING('N'),
		PASS_AND_STOP('P'),
		FAIL_AND_STOP('X'),
		WARN_AND_STOP('W');

		public static final Class<Action> CLASS = Action.class;
		public final char code;

		Action(char code)
		{
			this.code = code;
		}

		public static Action fromDB(char c)
		{
			switch (c)
			{
				case 'A':
					return INCLUDE;
				case 'C':
					return CLEAR;
				case 'F':
					return FAIL;
				case 'G':
					return CLEAR_WARNING_AND_HALT;
				case 'H':
					return FAIL_AND_HALT;
				case 'I':
					return HALT;
				case 'N':
					return WARNING;
				// A blank code means no action and yields null, which setAction would ignore.
				case ' ':
					return null;
				case 'P':
					return PASS_AND_STOP;
				case 'R':
					return NOTIFY_CHANGERS;
				case 'S':
					return CLEAR_AND_HALT;
				case 'U':
					return CLEAR_WARNING;
				case 'X':
					return FAIL_AND_STOP;
				case 'W':
					return WARN_AND_STOP;
			}

			// Any other character, including lowercase letters since the match is case-sensitive,
			// decodes as FAIL rather than raising an error.
			return FAIL;
		}

		/**
		 * Anything other than an Action or a String yields null, which setAction then ignores,
		 * leaving the current action.
		 */
		public static Action fromObject(Object o) throws APIException
		{
			return TextUtils.toEnum(CLASS, o);
		}
	};


	private String filterUuid = null;
	private int filterOrdinal = 0;
	private String pattern = "";
	/**
	 * FAIL is the default, and the action stays non-null: the constructor replaces null with FAIL
	 * and setAction skips null.
	 */
	private Action action = Action.FAIL;
	private int notificationLevel = 0;
	private String includedFilterUuid = null;

	public FilterPatternDBO() { }

	public FilterPatternDBO(String newFilterUuid, int newFilterOrdinal, String newPattern,
		Action newAction, int newNotificationLevel, String includedFilterUuid)
	{
		this();
		this.filterUuid = newFilterUuid;
		this.filterOrdinal = newFilterOrdinal;
		this.pattern = newPattern;
		this.action = newAction != null ? newAction : Action.FAIL;
		this.notificationLevel = newNotificationLevel;
		this.includedFilterUuid = includedFilterUuid;
	}

	public Action getAction()
	{
		return this.action;
	}

	public String getFilterUuid()
	{
		return this.filterUuid;
	}

	public int getFilterOrdinal()
	{
		return this.filterOrdinal;
	}

	public String getPattern()
	{
		return this.pattern;
	}

	public int getNotificationLevel()
	{
		return this.notificationLevel;
	}

	public String getIncludedFilterUuid()
	{
		return this.includedFilterUuid;
	}

	public void setAction(Action action)
	{
		// Null is ignored rather than stored, so getAction never returns null.
		if (action != null)
			this.action = action;
	}

	public void setFilterUuid(String filterUuid)
	{
		this.filterUuid = filterUuid;
	}

	public void setFilterOrdinal(int newOrdinal)
	{
		this.filterOrdinal = newOrdinal;
	}

	public void setPattern(String parameterName)
	{
		this.pattern = parameterName;
	}

	public void setNotificationLevel(int notificationLevel)
	{
		this.notificationLevel = notificationLevel;
	}

	public void setIncludedFilterUuid(String includedFilterUuid)
	{
		this.includedFilterUuid = includedFilterUuid;
	}

	public static void sanityCheckUuid(String filterPatternUuid) throws APIException
	{
		// Rejects an empty pattern UUID; the error names this type.
		if (TextUtils.isEmpty(filterPatternUuid))
			throw APIException.invalid(TYPE_KEY, "UUID");
	}
	
	public static void sanityCheckFilterUuid(String filterUuid) throws APIException
	{
		if (TextUtils.isEmpty(filterUuid))
			throw APIException.invalid(FilterDBO.TYPE_KEY, "UUID");
	}
	
	public static void sanityCheckOrdinal(int ordinal) throws APIException
	{
		// Zero passes and only negatives are rejected, although FilterDBO numbers patterns from 1.
		if (ordinal < 0)
			throw APIException.invalid(TYPE_KEY, "ID");
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof FilterPatternDBO))
			return false;
		
		FilterPatternDBO e = (FilterPatternDBO)o;
		return Objects.equals(getFilterUuid(), e.getFilterUuid())
			&& Objects.equals(getUuid(), e.getUuid())
			&& getNotificationLevel() == e.getNotificationLevel()
			&& getFilterOrdinal() == e.getFilterOrdinal()
			&& getAction() == e.getAction()
			&& (getPattern() == null ? getPattern() == e.getPattern() : getPattern().equals(e.getPattern()));
	}

	@Override
	public int hashCode()
	{
		// Hashing on the ordinal alone stays consistent with equals, which requires equal
		// ordinals. Patterns at the same position in different filters share a hash.
		return getFilterOrdinal();
	}

	@Override
	public FilterPatternDBO clone()
	{
		FilterPatternDBO newPat = new FilterPatternDBO();
		// The copy starts with no UUID, so it is not live until it is keyed. Every other field is
		// copied, including the owning filter and the ordinal.
		newPat.setUuid(null);
		newPat.setAction(getAction());
		newPat.setFilterUuid(getFilterUuid());
		newPat.setFilterOrdinal(getFilterOrdinal());
		newPat.setNotificationLevel(getNotificationLevel());
		newPat.setPattern(getPattern());
		newPat.setIncludedFilterUuid(getIncludedFilterUuid());
		return newPat;
	}

	public void diff(FilterPatternDBO after, DiffCallback cb)
	{
		// The owning filter and ordinal are not compared, so moving a pattern within its filter
		// reports no change here.
		DiffContext diff = new DiffContext(cb);
		diff.diff("Pattern", getPattern(), after.getPattern());
		diff.diff("Action", getAction(), after.getAction());
		diff.diff("NotificationLevel", getNotificationLevel(), after.getNotificationLevel());
		diff.diff("IncludedFilter", getIncludedFilterUuid(), after.getIncludedFilterUuid());
	}

	@Override
	public String toString()
	{
		return new StringBuilder(128)
			.append(getClass().getSimpleName())
			.append("[uuid=").append(getUuid())
			.append(",filterUuid=").append(getFilterUuid())
			.append(",ordinal=").append(getFilterOrdinal())
			.append(",pattern=").append(getPattern())
			.append(",action=").append(getAction())
			.append(",notificationLevel=").append(getNotificationLevel())
			.append(",includedFilterUuid=").append(getIncludedFilterUuid())
			.append(']').toString();
	}


	private Object[] toArrayV1()
	{
		// This field order is the layout fromArrayV1 reads back: UUID, filter UUID, ordinal,
		// pattern, action, notification level, included filter UUID.
		return new Object[]
		{
			getUuid(),
			getFilterUuid(),
			getFilterOrdinal(),
			getPattern(),
			getAction(),
			getNotificationLevel(),
			getIncludedFilterUuid(),
		};
	}

	private FilterPatternDBO fromArrayV1(Object[] data) throws APIException
	{
		checkArray(7, data);
		setUuid(TextUtils.toString(data[0], getUuid()));
		setFilterUuid(TextUtils.toString(data[1], getFilterUuid()));
		setFilterOrdinal(TextUtils.toInt(data[2], getFilterOrdinal()));
		setPattern(TextUtils.toString(data[3], getPattern()));
		setAction(Action.fromObject(data[4]));
		setNotificationLevel(TextUtils.toInt(data[5], getNotificationLevel()));
		setIncludedFilterUuid(TextUtils.toString(data[6], getIncludedFilterUuid()));
		return this;
	}

	public Object[] toArray()
	{
		return toArrayV1();
	}

	public Object[] toArray(Version version) throws APIException
	{
		// As in FilterDBO, every version uses the V1 layout.
		return toArrayV1();
	}

	public FilterPatternDBO fromArray(Object[] data) throws APIException
	{
		return fromArrayV1(data);
	}

	public FilterPatternDBO fromArray(Object[] data, Version version) throws APIException
	{
		return fromArrayV1(data);
	}
}
