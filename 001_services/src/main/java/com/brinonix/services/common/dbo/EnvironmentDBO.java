/*
 * Holds one environment record and the ordered list of entries it owns, keeping each entry's
 * environment UUID and 1-based sequence in step with the list. Adding, inserting, removing, moving
 * and copying entries share a few paths. Insertions and removals renumber the entries after the
 * change point through updateIndices, and setUuid and setEntries push the environment UUID down to
 * every entry. Beside the entries it carries snapshot fields and a parent UUID. clone resets
 * these, diff compares them field by field, and toArray/fromArray pack them into a fixed
 * eight-slot array; entries are left out of both the diff and the array.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.AbstractEnvironmentDBO;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.Snapshottable;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EnvironmentDBO
	extends AbstractEnvironmentDBO <EnvironmentDBO, EnvironmentEntryDBO, EnvironmentEntryOptionDBO>
	implements Snapshottable, Diffable <EnvironmentDBO> {

	public static final String  TYPE_KEY = "Env";

	public static final String  AUDIT_KEY_ENV_UUID         = "sxEnvironmentUuid";
	public static final String  AUDIT_KEY_ENV_NAME         = "sxEnvironmentName";

	public static final char    FLAG_SKIP_ENTRY_LOAD       = 'S';

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		// A record counts as live once it has a non-empty UUID; clone clears the UUID, so a fresh
		// copy is not live until one is assigned.
		return ! TextUtils.isEmpty(getUuid());
	}

	// -----------------------------------------------------------------------------------------------------------------

	private List <EnvironmentEntryDBO> entries = new ArrayList<EnvironmentEntryDBO>();
	/**
	 * A newly constructed environment starts as the default snapshot and carries the fixed
	 * snapshot value below; clone sets these to false and null instead.
	 */
	private boolean isDefaultSnapshot = true;
	private String  snapshotUuid = "!Snapshot";
	private String  snapshotSetUuid = null;
	 private int     snapshotSetOrder = 0;
	private String  parentUuid = null;


	public List <EnvironmentEntryDBO> getEntries() {
		// The view is read-only so that every change goes through the methods below, which keep
		// sequences and environment UUIDs consistent; it wraps the live list, so it shows later
		// changes.
		return Collections.unmodifiableList(entries);
	}


	/**
	 * Accepts either an entry UUID or a parameter name; a UUID match anywhere in the list wins
	 * over a name match.
	 */
	public EnvironmentEntryDBO getEntry (String parameterName) {
		int index = findIndex(parameterName);
		return (index >= 0) ? entries.get(index) : null;
	}


	public String getParentUuid() {
		return parentUuid;
	}


	public String getSnapshotUuid() {
		return snapshotUuid;
	}

	public String getSnapshotSetUuid() {
		return snapshotSetUuid;
	}


	public int getSnapshotSetOrder() {
		return snapshotSetOrder;
	}

	public boolean isDefaultSnapshot() {
		return isDefaultSnapshot;
	}


	public void setEntries (List <EnvironmentEntryDBO> newEntryList) {
		// Replaces the contents rather than the list object, so views handed out by getEntries see
		// the new entries. The supplied sequences are kept as they are and only the environment
		// UUIDs are rewritten. A null list leaves the environment empty.
		entries.clear();

		if (newEntryList != null) {
			entries.addAll(newEntryList);
			updateEntryEnvironmentUuids();
		}
	}


	public void setParentUuid(String newParentUuid) {
		parentUuid = newParentUuid;
	}


	public void setSnapshotUuid(String newSnapshotUuid) {
		snapshotUuid = newSnapshotUuid;
	}


	public void setSnapshotSetUuid(String newSnapshotSetUuid) {
		snapshotSetUuid = newSnapshotSetUuid;
	}

	public void setSnapshotSetOrder(int newSnapshotSetOrder) {
		snapshotSetOrder = newSnapshotSetOrder;
	}

	public void setDefaultSnapshot(boolean isDefault) {
		isDefaultSnapshot = isDefault;
	}


	@Override
	public void setUuid (String newUuid) {
		super.setUuid(newUuid);

		// Every current entry follows the new UUID, null included, so entries always point at the
		// environment that holds them.
		if (entries != null) {
			for (EnvironmentEntryDBO entry : entries) {
				entry.setEnvironmentUuid(newUuid);
			}
		}
	}


	public void addEntry (EnvironmentEntryDBO newEntry) {
		newEntry.setEnvironmentUuid(getUuid());
		// Appending gives sequence size + 1, e.g. the fourth entry after three existing ones gets
		// 4.
		newEntry.setSequence(entries.size() + 1);

		entries.add(newEntry);
	}


	public void addEntry (EnvironmentEntryDBO newEntry, int index) throws APIException {
		// index may equal the size, meaning append, but may not go past it.
		if (index < 0 || index > entries.size()) { throw APIException.badIndex(index); }

		if (index == entries.size()) {
			addEntry(newEntry);
			return;
		}

		newEntry.setEnvironmentUuid(getUuid());
		newEntry.setSequence(index + 1);

		entries.add(index, newEntry);

		// Only entries after the inserted one shift. Example: sequences 1,2,3 and insert at index
		// 1; the new entry gets 2, and updateIndices(2) renumbers the old second and third entries
		// to 3 and 4.
		updateIndices(index + 1);
	}


	public EnvironmentEntryDBO removeEntry (int index) {
		// List.remove throws IndexOutOfBoundsException for a bad index rather than an
		// APIException. Entries from index onward moved down one place and are renumbered, e.g.
		// removing index 0 from 1,2,3 leaves 1,2.
		EnvironmentEntryDBO entry = entries.remove(index);

		if (entry != null) {
			updateIndices(index);
		}
		return entry;
	}


	public EnvironmentEntryDBO removeEntry (String parameterName) {
		int index = findIndex(parameterName);
		// Uses the same UUID-then-name lookup as getEntry and returns null when nothing matches.
		return (index >= 0) ? removeEntry(index) : null;
	}


	public EnvironmentEntryDBO removeEntry (EnvironmentEntryDBO entry) {
		if (entry != null) {
			// Locates the entry by reference rather than by its sequence, which may be stale.
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i) == entry) {
					return removeEntry(i);
				}
			}
		}
		return null;
	}


	public void moveEntry (int fromIndex, int toIndex) throws APIException {
		if (fromIndex < 0 || fromIndex >= entries.size()) { throw APIException.badIndex(fromIndex); }
		if (toIndex < 0 || toIndex >= entries.size())     { throw APIException.badIndex(toIndex);   }

		// After the removal the list is one shorter, so toIndex may now equal its size and
		// addEntry appends. Example: three entries, move 0 to 2; two remain, and index 2 appends
		// with sequence 3.
		EnvironmentEntryDBO prop = removeEntry(fromIndex);

		addEntry(prop, toIndex);
	}


	public EnvironmentEntryDBO copyEntry (int index) throws APIException {
		if (index < 0 || index >= entries.size()) { throw APIException.badIndex(index); }
		// Returns a detached clone that is not added to this environment.
		return entries.get(index).clone();
	}


	public void copyEntry (int fromIndex, int toIndex) throws APIException {
		if (fromIndex < 0 || fromIndex >= entries.size()) { throw APIException.badIndex(fromIndex); }
		// Unlike moveEntry, toIndex may equal the size here because the list has not shrunk; that
		// case appends.
		if (toIndex < 0 || toIndex > entries.size())      { throw APIException.badIndex(toIndex);   }

		EnvironmentEntryDBO prop = entries.get(fromIndex).clone();

		if (toIndex < entries.size()) {
			addEntry(prop, toIndex);
		}
		else {
			addEntry(prop);
		}
	}


	public static void sanityCheckUuid (String envUuid) throws APIException {
		// Rejects both null and empty strings.
		if (TextUtils.isEmpty(envUuid)) { throw APIException.invalid(TYPE_KEY, "UUID"); }
	}

	// -----------------------------------------------------------------------------------------------------------------

	private void updateEntryEnvironmentUuids() {
		for (int i = 0; i < entries.size(); i++) {
			// Stamps this environment's UUID on every entry; sequences are not touched.
			entries.get(i).setEnvironmentUuid(getUuid());
		}
	}


	// Matches by entry UUID first, then by parameter name
	private int findIndex (String parameterName) {
		// The first pass compares entry UUIDs, so an entry whose UUID matches is found even if
		// another entry's parameter name also matches.
		for (int i = 0; i < entries.size(); i++) {
			EnvironmentEntryDBO entry = entries.get(i);
			if (entry.getUuid() != null && entry.getUuid().equals(parameterName)) {
				return i;
			}
		}
		// Second pass only runs when no UUID matched; a miss in both passes yields -1.
		for (int i = 0; i < entries.size(); i++) {
			EnvironmentEntryDBO entry = entries.get(i);
			if (entry.getParameterName().equals(parameterName)) {
				return i;
			}
		}
		return -1;
	}


	private void updateIndices (int startingHere) {
		// Sequence is always position + 1 from startingHere to the end.
		for (int i = startingHere; i < entries.size(); i++) {
			entries.get(i).setSequence(i + 1);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public EnvironmentDBO clone() {
		// The copy is detached: no UUID, not the default snapshot, no snapshot, snapshot set or
		// parent. Level and name are kept.
		EnvironmentDBO newEnv = new EnvironmentDBO();

		newEnv.setUuid(null);
		newEnv.setLevel(getLevel());
		newEnv.setName(getName());

		newEnv.setDefaultSnapshot(false);
		newEnv.setSnapshotUuid(null);
		newEnv.setSnapshotSetUuid(null);
		newEnv.setSnapshotSetOrder(0);

		newEnv.setParentUuid(null);

		// Each entry clone is appended through addEntry, so the copies are numbered 1..n and
		// stamped with the new environment's null UUID.
		List <EnvironmentEntryDBO> entries = getEntries();
		if (entries != null) {
			for (EnvironmentEntryDBO entry : entries) {
				newEnv.addEntry(entry.clone());
			}
		}

		return newEnv;
	}


	public void diff (EnvironmentDBO after, Diffable.DiffCallback cb) {
		// Only the scalar fields are compared; entry changes are not reported here, and the name
		// goes through the tokenized comparison.
		DiffContext diff = new DiffContext(cb);

		diff.diff("Level", getLevel(), after.getLevel());
		diff.diffTokenized("Name", getName(), after.getName());

		diff.diff("IsDefaultSnapshot", isDefaultSnapshot(), after.isDefaultSnapshot());
		diff.diff("Snapshot", getSnapshotUuid(), after.getSnapshotUuid());
		diff.diff("SnapshotSet", getSnapshotSetUuid(), after.getSnapshotSetUuid());
		diff.diff("SnapshotSetOrder", getSnapshotSetOrder(), after.getSnapshotSetOrder());

		diff.diff("Parent", getParentUuid(), after.getParentUuid());
	}


	// ---------------------------------------------------------------------------------------------------------------------

	private Object[] toArrayV1() {
		// Slot layout: 0 uuid, 1 level, 2 name, 3 default flag, 4 snapshot, 5 snapshot set, 6 set
		// order, 7 parent; fromArrayV1 reads the same positions.
		Object[] data = new Object[8];

		data[0] = getUuid();
		data[1] = getLevel();
		data[2] = getName();

		data[3] = isDefaultSnapshot();
		data[4] = getSnapshotUuid();
		data[5] = getSnapshotSetUuid();
		data[6] = getSnapshotSetOrder();

		data[7] = getParentUuid();

		return data;
	}


	private EnvironmentDBO fromArrayV1(Object[] data) throws APIException {
		checkArray(8, data);

		// Each slot is converted with the current field value as the default. Going through
		// setUuid also restamps every entry with the new UUID.
		setUuid(TextUtils.toString(data[0], getUuid()));
		setLevel(TextUtils.toInt(data[1], getLevel()));
		setName(TextUtils.toString(data[2], getName()));

		setDefaultSnapshot(TextUtils.toBoolean(data[3], isDefaultSnapshot()));
		setSnapshotUuid(TextUtils.toString(data[4], getSnapshotUuid()));
		setSnapshotSetUuid(TextUtils.toString(data[5], getSnapshotSetUuid()));
		setSnapshotSetOrder(TextUtils.toInt(data[6], getSnapshotSetOrder()));

		setParentUuid(TextUtils.toString(data[7], getParentUuid()));

		return this;
	}


	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		// Entries are appended after the scalar fields, separated by spaces, inside one pair of
		// brackets.
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append("[uuid=");
		sb.append(getUuid());
		sb.append(",level="); sb.append(getLevel());
		sb.append(",name="); sb.append(getName());

		sb.append(",isDefaultSnapshot="); sb.append(isDefaultSnapshot());
		sb.append(",snapshotUuid="); sb.append(getSnapshotUuid());
		sb.append(",snapshotSetUuid="); sb.append(getSnapshotSetUuid());
		sb.append(",snapshotSetOrder='"); sb.append(getSnapshotSetOrder());

		sb.append(",parentUuid="); sb.append(getParentUuid());

		for (EnvironmentEntryDBO entry : getEntries()) {
			sb.append(' ').append(entry.toString());
		}

		sb.append(']');

		return sb.toString();
	}

	// ---------------------------------------------------------------------------------------------------------------------

	public Object[]       toArray()                     { return toArrayV1(); }
	/**
	 * The version argument is ignored; every version uses the V1 layout.
	 */
	public Object[]       toArray(Version version)      { return toArrayV1(); }
	public EnvironmentDBO fromArray(Object[] data)      throws APIException { return fromArrayV1(data); }
	public EnvironmentDBO fromArray(Object[] data, Version version) throws APIException { return fromArrayV1(data); }

}
