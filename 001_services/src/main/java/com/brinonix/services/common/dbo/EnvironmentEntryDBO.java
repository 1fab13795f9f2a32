/*
 * Holds one entry of an environment, made of a parameter name and value with an action, a display
 * mode and a variable type, together with its ordered list of options. Options are handled like
 * the environment's entries: inserts and removals renumber the 1-based sequences after the change
 * point, and setOptions and addOption stamp options with this entry's UUID. The three nested enums
 * map constants to and from single-character codes through fromDB, and turn strings into constants
 * through TextUtils.toEnum in fromObject. diff masks the value when either side is HIDDEN or
 * SUPPRESS_DISPLAY, and toString masks it for this entry. toArray/fromArray pack the scalar
 * fields, not the options, into a ten-slot array.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.AbstractEnvironmentEntryDBO;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EnvironmentEntryDBO
	extends AbstractEnvironmentEntryDBO <EnvironmentEntryDBO, EnvironmentEntryOptionDBO>
	implements Diffable <EnvironmentEntryDBO> {

	public static final String  TYPE_KEY = "EnvVar";

	public static final String  AUDIT_KEY_ENV_ENTRY_UUID = "sxEnvironmentEntryUuid";
	public static final String  AUDIT_KEY_ENV_ENTRY_NAME = "sxEnvironmentEntryName";

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		// Live means a non-empty UUID; clone clears it.
		return ! TextUtils.isEmpty(getUuid());
	}

	// -----------------------------------------------------------------------------------------------------------------

	private final List <EnvironmentEntryOptionDBO> options = new ArrayList<EnvironmentEntryOptionDBO>();


	public String getEnvironmentUuid() {
		// The environment UUID is stored as the superclass's parent UUID; the two accessors are
		// aliases.
		return getParentUuid();
	}


	public void setEnvironmentUuid (String newEnvUuid) {
		setParentUuid(newEnvUuid);
	}


	@Override
	public List <EnvironmentEntryOptionDBO> getOptions() {
		// Read-only view over the live list; changes go through addOption/removeOption so
		// sequences stay consistent.
		return Collections.unmodifiableList(options);
	}


	@Override
	public EnvironmentEntryOptionDBO getOption (int index) {
		// A bad index throws IndexOutOfBoundsException, while the UUID lookup below returns null
		// on a miss.
		return options.get(index);
	}


	@Override
	public EnvironmentEntryOptionDBO getOption (String uuid) {
		// Options are matched by UUID only, with no name fallback as environment entries have.
		int index = findIndex(uuid);
		return (index >= 0) ? options.get(index) : null;
	}


	public void setOptions (List <EnvironmentEntryOptionDBO> newOptions) {
		// Replaces the contents in place so earlier views stay current. Supplied sequences are
		// kept and a null list leaves no options.
		options.clear();

		if (newOptions != null) {
			options.addAll(newOptions);
			updateOptionEntryUuids();
		}
	}


	public void addOption (EnvironmentEntryOptionDBO newOption) {
		newOption.setEnvEntryUuid(getUuid());
		// Appending gives sequence size + 1 and stamps this entry's current UUID, which may still
		// be null for an unsaved entry.
		newOption.setSequence(options.size() + 1);

		options.add(newOption);
	}


	public void addOption (EnvironmentEntryOptionDBO newOption, int index) throws APIException {
		// index may equal the size (append) but not exceed it.
		if (index < 0 || index > options.size()) { throw APIException.badIndex(index); }

		if (index == options.size()) {
			addOption(newOption);
			return;
		}

		newOption.setEnvEntryUuid(getUuid());
		newOption.setSequence(index + 1);

		options.add(index, newOption);

		// Renumbers the options that shifted right, e.g. inserting at 0 into 1,2 gives the new one
		// 1 and the others 2,3.
		updateIndices(index + 1);
	}


	public EnvironmentEntryOptionDBO removeOption (int index) {
		// Options from index onward moved down and are renumbered; a bad index throws
		// IndexOutOfBoundsException.
		EnvironmentEntryOptionDBO option = options.remove(index);

		if (option != null) {
			updateIndices(index);
		}
		return option;
	}


	public EnvironmentEntryOptionDBO removeOption (String uuid) {
		int index = findIndex(uuid);
		return (index >= 0) ? removeOption(index) : null;
	}


	public EnvironmentEntryOptionDBO removeOption (EnvironmentEntryOptionDBO option) {
		if (option != null) {
			// Removal goes by UUID, not reference, so an option with a null UUID matches nothing.
			// The argument is returned whether or not anything was removed.
			removeOption(option.getUuid());
		}
		return option;
	}


	public void moveOption (int fromIndex, int toIndex) throws APIException {
		if (fromIndex < 0 || fromIndex >= options.size()) { throw APIException.badIndex(fromIndex); }
		if (toIndex < 0 || toIndex >= options.size())     { throw APIException.badIndex(toIndex);   }

		// The list is now one shorter, so toIndex may equal its size and addOption appends; e.g.
		// with three options, moving 0 to 2 ends with sequence 3.
		EnvironmentEntryOptionDBO option = removeOption(fromIndex);

		addOption(option, toIndex);
	}


	public EnvironmentEntryOptionDBO copyOption (int index) throws APIException {
		if (index < 0 || index >= options.size()) { throw APIException.badIndex(index); }
		// Detached clone, not added to this entry.
		return options.get(index).clone();
	}


	public void copyOption (int fromIndex, int toIndex) throws APIException {
		if (fromIndex < 0 || fromIndex >= options.size()) { throw APIException.badIndex(fromIndex); }
		// toIndex may equal the size here, since nothing has been removed yet; that case appends.
		if (toIndex < 0 || toIndex > options.size())      { throw APIException.badIndex(toIndex);   }

		EnvironmentEntryOptionDBO option = options.get(fromIndex).clone();

		if (toIndex < options.size()) {
			addOption(option, toIndex);
		}
		else {
			addOption(option);
		}
	}


	public static void sanityCheckUuid (String envEntryUuid) throws APIException {
		// Null and empty strings are rejected, reported under this entry's type key.
		if (TextUtils.isEmpty(envEntryUuid)) { throw APIException.invalid(TYPE_KEY, "UUID"); }
	}


	public static void sanityCheckEnvironmentUuid (String envUuid) throws APIException {
		// Same check, but the error names the environment type.
		if (TextUtils.isEmpty(envUuid)) { throw APIException.invalid(EnvironmentDBO.TYPE_KEY, "UUID"); }
	}


	public static void sanityCheckOptionUuid (String optionUuid) throws APIException {
		// Same check for option UUIDs, reported under its own literal type key.
		if (TextUtils.isEmpty(optionUuid)) { throw APIException.invalid("EnvOpt", "UUID"); }
	}


	// ---------------------------------------------------------------------------------------------------------------------

	public static void sanityCheckSequenceNumber (int seqNumber) throws APIException {
		// Sequences are 1-based, so zero and negative values are rejected.
		if (seqNumber <= 0) { throw APIException.invalid(TYPE_KEY, "Sequence"); }
	}

	// -----------------------------------------------------------------------------------------------------------------

	private void updateOptionEntryUuids() {
		for (EnvironmentEntryOptionDBO option : options) {
			// Sets each option's parent UUID to this entry's current UUID; sequences are left
			// alone.
			option.setParentUuid(getUuid());
		}
	}


	private int findIndex (String uuid) {
		// A null UUID finds nothing; calling equals on the argument means options with null UUIDs
		// are simply skipped.
		if (uuid != null) {
			for (int i = 0; i < options.size(); i++) {
				EnvironmentEntryOptionDBO option = options.get(i);
				if (uuid.equals(option.getUuid())) {
					return i;
				}
			}
		}
		return -1;
	}


	private void updateIndices (int startingHere) {
		// Sequence is always position + 1 from startingHere onward.
		for (int i = startingHere; i < options.size(); i++) {
			options.get(i).setSequence(i + 1);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public EnvironmentEntryDBO clone() {
		EnvironmentEntryDBO newEntry = new EnvironmentEntryDBO();

		newEntry.setAction(getAction());
		// Environment UUID and sequence are copied, so the clone still points at the source
		// environment until addEntry or setEntries restamps it.
		newEntry.setEnvironmentUuid(getEnvironmentUuid());
		newEntry.setSequence(getSequence());
		newEntry.setMode(getMode());
		newEntry.setParameterName(getParameterName());
		newEntry.setParameterValue(getParameterValue());
		newEntry.setIncludedUuid(getIncludedUuid());
		newEntry.setVariableType(getVariableType());

		// The clone gets no UUID, and its default option is cleared because its options are new
		// clones.
		newEntry.setDefaultOptionUuid(null);
		newEntry.setUuid(null);

		List <EnvironmentEntryOptionDBO> options = getOptions();
		if (options != null) {
			for (EnvironmentEntryOptionDBO option : options) {
				// Option clones go through addOption, so they are numbered 1..n and stamped with
				// the clone's null UUID.
				newEntry.addOption(option.clone());
			}
		}

		return newEntry;
	}


	public void diff (EnvironmentEntryDBO after, Diffable.DiffCallback cb) {
		// Masking applies when either side is hidden or suppressed, so a change into or out of
		// those states does not show the value in plain form.
		boolean hide = (getAction() == Action.HIDDEN) || (getMode() == Mode.SUPPRESS_DISPLAY) ||
		               (after.getAction() == Action.HIDDEN) || (after.getMode() == Mode.SUPPRESS_DISPLAY);

		DiffContext diff = new DiffContext(cb);

		diff.diff("Name", getParameterName(), after.getParameterName());
		if (hide) {
			// The value is passed to diffSecure instead of diff.
			diff.diffSecure("Value", getParameterValue(), after.getParameterValue());
		}
		else {
			diff.diff("Value", getParameterValue(), after.getParameterValue());
		}

		// Only scalar fields are compared; option changes are not reported here.
		diff.diff("Action", getAction(), after.getAction());
		diff.diff("Mode", getMode(), after.getMode());
		diff.diff("Type", getVariableType(), after.getVariableType());
		diff.diff("Include", getIncludedUuid(), after.getIncludedUuid());

		diff.diff("Default", getDefaultOptionUuid(), after.getDefaultOptionUuid());
	}

	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		// Unlike diff, only this entry's own action and mode decide whether the value is masked.
		boolean hide = (getAction() == Action.HIDDEN) || (getMode() == Mode.SUPPRESS_DISPLAY);

		StringBuilder sb = new StringBuilder(1024)
			.append(getClass().getSimpleName()).append('[')
			.append("uuid=").append(getUuid())

			.append(",envUuid="); sb.append(getEnvironmentUuid());
			sb.append(",sequence="); sb.append(getSequence());
			sb.append(",paramName="); sb.append(getParameterName());
			sb.append(",paramValue="); sb.append(hide ? "*****" : getParameterValue());

			sb.append(",action="); sb.append(getAction());
			sb.append(",mode="); sb.append(getMode());
			sb.append(",includedEnvUuid="); sb.append(getIncludedUuid());
			sb.append(",type="); sb.append(getVariableType());

			sb.append(",defaultOptionUuid="); sb.append(getDefaultOptionUuid());

		// Options follow the scalar fields, separated by spaces.
		for (EnvironmentEntryOptionDBO option : getOptions()) {
			sb.append(' ').append(option);
		}

		sb.append(']');

		return sb.toString();
	}

	// ---------------------------------------------------------------------------------------------------------------------

	public Object[] toArrayV1() {
		// Slot layout: 0 uuid, 1 environment, 2 sequence, 3 name, 4 value, 5 action, 6 mode, 7
		// included UUID, 8 type, 9 default option; the enums are stored as constants.
		Object[] data = new Object[10];

		data[0] = getUuid();
		data[1] = getEnvironmentUuid();
		data[2] = getSequence();
		data[3] = getParameterName();
		data[4] = getParameterValue();
		data[5] = getAction();
		data[6] = getMode();
		data[7] = getIncludedUuid();
		data[8] = getVariableType();
		data[9] = getDefaultOptionUuid();

		return data;
	}


	private EnvironmentEntryDBO fromArrayV1 (Object[] data) throws APIException {
		checkArray(10, data);

		// Each string or int slot is converted with the current value as its default.
		setUuid(TextUtils.toString(data[0], getUuid()));
		setEnvironmentUuid(TextUtils.toString(data[1], getEnvironmentUuid()));
		setSequence(TextUtils.toInt(data[2], getSequence()));
		setParameterName(TextUtils.toString(data[3], getParameterName()));
		setParameterValue(TextUtils.toString(data[4], getParameterValue()));
		// These three enum slots use fromObject, which has no default value: anything that is not
		// a String yields null.
		setAction(Action.fromObject(data[5]));
		setMode(Mode.fromObject(data[6]));
		setIncludedUuid(TextUtils.toString(data[7], getIncludedUuid()));
		setVariableType(VariableType.fromObject(data[8]));
		setDefaultOptionUuid(TextUtils.toString(data[9], getDefaultOptionUuid()));

		return this;
	}

	// ---------------------------------------------------------------------------------------------------------------------

	public Object[] toArray() {
		return toArrayV1();
	}


	/**
	 * The version argument is ignored; every version uses the V1 layout.
	 */
	public Object[] toArray (Version version) throws APIException {
		return toArrayV1();
	}


	public EnvironmentEntryDBO fromArray (Object[] data) throws APIException {
		return fromArrayV1(data);
	}


	public EnvironmentEntryDBO fromArray (Object[] data, Version version) throws APIException {
		return fromArrayV1(data);
	}

	// ---------------------------------------------------------------------------------------------------------------------

	public enum Action {
		/**
		 * Each constant carries its single-character code; fromDB maps codes back to constants.
		 */
		SET                ('S'),
		SET_IF_NOT_SET     ('N'),
		APPEND             ('A'),
		PREPEND            ('P'),
		CLEAR              ('C'),
		UNSET              ('U'),
		HIDDEN             ('H'),
		;

		public static final Class <Action> CLASS = Action.class;

		public final char   code;

		Action (char code) {
			this.code = code;
		}

		public static Action fromDB (char code) {
			switch (code) {
				case 'A': return APPEND;
				case 'C': return CLEAR;
				case 'H': return HIDDEN;
				case 'N': return SET_IF_NOT_SET;
				case 'P': return PREPEND;
				case 'S': return SET;
				case 'U': return UNSET;

				// Any unknown code falls back to SET.
				default:  return SET;
			}
		}

		public static Action fromObject (Object o) throws APIException {
			// Null and non-String values give null; strings are handed to TextUtils.toEnum.
			if (! (o instanceof String)) { return null; }
			return TextUtils.toEnum(CLASS, (String) o);
		}
	}


	/**
	 * Display modes with single-character codes, mapped back by fromDB.
	 */
	public enum Mode {
		MUST_CHANGE        ('C'),
		NORMAL             ('N'),
		READ_ONLY          ('O'),
		REQUIRED           ('R'),
		SUPPRESS_DISPLAY   ('S'),
		;

		public static final Class <Mode> CLASS = Mode.class;

		public final char   code;

		Mode (char code) {
			this.code = code;
		}

		public static Mode fromDB (char code) {
			switch (code) {
				case 'C': return MUST_CHANGE;
				case 'N': return NORMAL;
				case 'O': return READ_ONLY;
				case 'R': return REQUIRED;
				case 'S': return SUPPRESS_DISPLAY;
				// Any unknown code falls back to NORMAL.
				default:  return NORMAL;
			}
		}

		public static Mode fromObject (Object o) throws APIException {
			// Null and non-String values give null.
			if (! (o instanceof String)) { return null; }
			return TextUtils.toEnum(CLASS, (String) o);
		}
	}


	/**
	 * Variable types with single-character codes.
	 */
	public enum VariableType {
		STANDARD           ('S'),
		PULLDOWN           ('P'),
		INCLUDE            ('I'),
		;

		public static final Class <VariableType> CLASS = VariableType.class;

		public final char code;

		VariableType (char code) {
			this.code = code;
		}

		public static VariableType fromDB (char code) {
			switch (code) {
				case 'I': return INCLUDE;
				case 'P': return PULLDOWN;
				case 'S': return STANDARD;
				// An unknown code falls back to STANDARD, the same result as 'S'.
				default:  return STANDARD;
			}
		}

		public static VariableType fromObject (Object o) throws APIException {
			// Null and non-String values give null.
			if (! (o instanceof String)) { return null; }
			return TextUtils.toEnum(CLASS, (String) o);
		}
	}
}
