/*
 * Holds a filter's UUID, name, level and an ordered list of patterns, and keeps each pattern tied
 * to it. Insert, move, copy and remove all go through addPattern, removePattern and updateIndices,
 * so a pattern's ordinal stays its 1-based position in the list and its filter UUID follows the
 * filter's. Outside callers see the list only as a read-only view, so those methods are the way to
 * change it. The array form and diff cover only UUID, name and level; patterns are handled on
 * their own.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FilterDBO extends UUIDKeyedDBObject<FilterDBO> implements Cloneable, Diffable<FilterDBO>
{
	public static final String TYPE_KEY = "Filter";

	@Override
	public String getTypeKey()
	{
		return TYPE_KEY;
	}

	@Override
	public boolean isLive()
	{
		// A filter counts as live once it has a non-empty UUID; a newly built one is not.
		return !TextUtils.isEmpty(getUuid());
	}

	public static final String AUDIT_KEY_FILTER_UUID = "sxFilterUuid";
	public static final String AUDIT_KEY_FILTER_NAME = "sxFilterName";

	private int level = 0;
	private String name = "";
	private List<FilterPatternDBO> patterns = new ArrayList<>();


	public int getLevel()
	{
		return this.level;
	}

	public String getName()
	{
		return this.name;
	}

	public List<FilterPatternDBO> getPatterns()
	{
		// The view is read-only, so callers cannot reorder the list behind the ordinal
		// bookkeeping.
		return Collections.unmodifiableList(this.patterns);
	}

	public FilterPatternDBO getPattern(int index) throws APIException
	{
		if (index >= 0 && index < this.patterns.size())
			return this.patterns.get(index);

		throw APIException.badIndex(index);
	}

	public void setLevel(int newLevel)
	{
		this.level = newLevel;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPatterns(List<FilterPatternDBO> newPatternList)
	{
		// Entries are taken as given: their ordinals and filter UUIDs are not renumbered here. A
		// null list just empties the filter.
		this.patterns.clear();
		if (newPatternList != null)
			this.patterns.addAll(newPatternList);
	}

	@Override
	public void setUuid(String newUuid)
	{
		super.setUuid(newUuid);

		// Changing the filter's UUID re-keys every pattern it holds, so the patterns keep pointing
		// at their parent.
		if (this.patterns != null )
			for (FilterPatternDBO pat : this.patterns)
				pat.setFilterUuid(newUuid);
	}

	public void addPattern(FilterPatternDBO pattern)
	{
		int index = this.patterns.size();
		pattern.setFilterUuid(getUuid());
		// Appending gives the next 1-based ordinal; for example, a fourth pattern added to a list
		// of three gets 4.
		pattern.setFilterOrdinal(index + 1);
		this.patterns.add(pattern);
	}

	public void addPattern(FilterPatternDBO pattern, int index)
	{
		if (index < 0)
			throw APIException.invalid(TYPE_KEY, "Ordinal").wrap();
		// An index at or past the end appends instead of failing. Otherwise, inserting x at index
		// 1 into a(1), b(2), c(3) gives x ordinal 2, and renumbering from index 2 makes b 3 and c
		// 4.
		if (index >= this.patterns.size())
		{
			addPattern(pattern);
		}
		else
		{
			pattern.setFilterUuid(getUuid());
			pattern.setFilterOrdinal(index + 1);
			this.patterns.add(index, pattern);
			updateIndices(index + 1);
		}
	}

	public void movePattern(int fromIndex, int toIndex) throws APIException
	{
		if (fromIndex < 0 || fromIndex >= this.patterns.size())
			throw APIException.badIndex(fromIndex);
		if (toIndex < 0 || toIndex >= this.patterns.size())
			throw APIException.badIndex(toIndex);

		// toIndex applies to the list after the removal. Moving 0 to 2 in a, b, c leaves b, c, so
		// 2 equals the size and a is appended as 3. Moving 2 to 0 puts c first as 1, then a as 2
		// and b as 3.
		FilterPatternDBO pattern = removePattern(fromIndex);
		addPattern(pattern, toIndex);
	}

	public FilterPatternDBO copyPattern(int index) throws APIException
	{
		if (index >= this.patterns.size() || index < 0)
			throw APIException.badIndex(index);
		// The clone is not added to the list and has no UUID of its own.
		return this.patterns.get(index).clone();
	}

	public void copyPattern(int fromIndex, int toIndex) throws APIException
	{
		if (fromIndex < 0 || fromIndex >= this.patterns.size())
			throw APIException.badIndex(fromIndex);
		// Unlike movePattern, there is no upper bound here: a target past the end appends.
		// addPattern resets the clone's ordinal.
		if (toIndex < 0)
			throw APIException.badIndex(toIndex);

		FilterPatternDBO prop = this.patterns.get(fromIndex).clone();
		addPattern(prop, toIndex);
	}

	public FilterPatternDBO removePattern(int index) throws APIException
	{
		if (index < 0 || index >= this.patterns.size())
			throw APIException.badIndex(index);

		FilterPatternDBO pat = this.patterns.remove(index);
		// Everything after the removed slot shifts down by one; for example, removing index 1 from
		// a, x, b, c renumbers b to 2 and c to 3.
		if (pat != null)
			updateIndices(index);
		return pat;
	}

	private void updateIndices(int startingHere)
	{
		for (int i = startingHere; i < this.patterns.size(); i++)
			this.patterns.get(i).setFilterOrdinal(i + 1);
	}

	@Override
	public FilterDBO clone()
	{
		FilterDBO newFilter = new FilterDBO();
		// The UUID is set while the copy has no patterns, so addPattern then stamps each cloned
		// pattern with it and numbers them 1..n in source order.
		newFilter.setUuid(getUuid());
		newFilter.setName(getName());
		newFilter.setLevel(getLevel());
		for (FilterPatternDBO pat : getPatterns())
			newFilter.addPattern(pat.clone());
		return newFilter;
	}

	public void diff(FilterDBO after, DiffCallback cb)
	{
		// Only name and level are compared here; patterns have their own diff.
		DiffContext diff = new DiffContext(cb);
		diff.diff("Name", getName(), after.getName());
		diff.diff("Level", getLevel(), after.getLevel());
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(1024);
		sb.append(getClass().getSimpleName())
			.append("[uuid=").append(getUuid())
			.append(",name=").append(getName())
			.append(",level=").append(getLevel())
			.append(",patterns:");
		for (FilterPatternDBO pattern : getPatterns())
			sb.append(' ').append(pattern);
		sb.append(']');
		return sb.toString();
	}


	private Object[] toArrayV1()
	{
		// This field order is the layout fromArrayV1 reads back: UUID, name, level.
		return new Object[]
		{
			getUuid(),
			getName(),
			getLevel(),
		};
	}

	private FilterDBO fromArrayV1(Object[] data) throws APIException
	{
		checkArray(3, data);
		// setUuid also re-keys any patterns already held.
		setUuid(TextUtils.toString(data[0], getUuid()));
		setName(TextUtils.toString(data[1], getName()));
		setLevel(TextUtils.toInt(data[2], getLevel()));
		return this;
	}

	public Object[] toArray()
	{
		return toArrayV1();
	}

	public Object[] toArray(Version version) throws APIException
	{
		// Every version uses the same V1 layout.
		return toArrayV1();
	}

	public FilterDBO fromArray(Object[] data) throws APIException
	{
		return fromArrayV1(data);
	}

	public FilterDBO fromArray(Object[] data, Version version) throws APIException
	{
		return fromArrayV1(data);
	}
}
