package com.brinonix.services.common.dbo.meta;

/**
 * Fields common to an environment and a build's copy of one: its level and name. The entries are
 * kept by the subclasses, typed EE, whose options are typed EO.
 */
public abstract class AbstractEnvironmentDBO<E extends AbstractEnvironmentDBO<E, EE, EO>, EE extends AbstractEnvironmentEntryDBO<EE, EO>, EO extends AbstractEnvironmentEntryOptionDBO<EO>>
	extends UUIDKeyedDBObject<E> {

	/**
	 * Level starts at 0 and name at null; no range or value is checked by the setters.
	 */
	private int level = 0;
	private String name = null;

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public void setLevel(int newLevel) {
		level = newLevel;
	}

	public void setName(String newName) {
		name = newName;
	}
}
