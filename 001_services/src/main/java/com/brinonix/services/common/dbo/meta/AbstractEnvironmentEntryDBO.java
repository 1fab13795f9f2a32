package com.brinonix.services.common.dbo.meta;

import com.brinonix.services.common.dbo.EnvironmentEntryDBO.Action;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO.Mode;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO.VariableType;

import java.util.List;

/**
 * Fields common to an environment variable and a build's copy of one. The parent UUID is the
 * owning environment's; the sequence is the 1-based position in it. The options, typed EO, are
 * kept by the subclasses.
 */
public abstract class AbstractEnvironmentEntryDBO<EE extends AbstractEnvironmentEntryDBO<EE, EO>, EO extends AbstractEnvironmentEntryOptionDBO<EO>>
	extends UUIDKeyedDBObject<EE> {

	/**
	 * The sequence is 1-based, so the default 0 is no position in any environment.
	 */
	private String parentUuid = null;
	private int sequence = 0;
	/**
	 * Name and value start empty, not null, unlike the UUID fields.
	 */
	private String parameterName = "";
	private String parameterValue = "";
	/**
	 * A new entry defaults to SET, NORMAL and STANDARD until the setters change it.
	 */
	private Action action = Action.SET;
	private Mode mode = Mode.NORMAL;
	private String includedUuid = null;
	private VariableType variableType = VariableType.STANDARD;
	/**
	 * Names one of this entry's options by UUID rather than by sequence, so reordering the options
	 * keeps the same default.
	 */
	private String defaultOptionUuid = null;

	/**
	 * getOption(int) picks by position, getOption(String) by the option's UUID.
	 */
	public abstract List<EO> getOptions();

	public abstract EO getOption(int index);

	public abstract EO getOption(String uuid);

	public String getParentUuid() {
		return parentUuid;
	}

	public int getSequence() {
		return sequence;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public Action getAction() {
		return action;
	}

	public Mode getMode() {
		return mode;
	}

	/** The UUID of the environment an INCLUDE variable pulls in. */
	public String getIncludedUuid() {
		return includedUuid;
	}

	public VariableType getVariableType() {
		return variableType;
	}

	/** The UUID of the option a PULLDOWN variable starts on. */
	public String getDefaultOptionUuid() {
		return defaultOptionUuid;
	}

	public void setParentUuid(String newParentUuid) {
		parentUuid = newParentUuid;
	}

	public void setSequence(int newSequence) {
		sequence = newSequence;
	}

	public void setParameterName(String newParameterName) {
		parameterName = newParameterName;
	}

	public void setParameterValue(String newParameterValue) {
		parameterValue = newParameterValue;
	}

	public void setAction(Action newAction) {
		action = newAction;
	}

	public void setMode(Mode newMode) {
		mode = newMode;
	}

	public void setIncludedUuid(String newIncludedUuid) {
		includedUuid = newIncludedUuid;
	}

	public void setVariableType(VariableType newVariableType) {
		variableType = newVariableType;
	}

	public void setDefaultOptionUuid(String newDefaultOptionUuid) {
		defaultOptionUuid = newDefaultOptionUuid;
	}
}
