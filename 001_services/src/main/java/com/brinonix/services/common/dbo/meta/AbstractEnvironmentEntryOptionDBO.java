package com.brinonix.services.common.dbo.meta;

import com.brinonix.services.common.text.TextUtils;

/**
 * One option of a pulldown environment variable: a name and a value. The parent UUID is the
 * owning entry's; the sequence is the 1-based position among its options.
 */
public abstract class AbstractEnvironmentEntryOptionDBO<EO extends AbstractEnvironmentEntryOptionDBO<EO>>
	extends UUIDKeyedDBObject<EO> implements Cloneable {

	private String parentUuid = null;
	private int sequence = 0;
	/**
	 * Name and value start null here, while an entry's name and value start empty.
	 */
	private String name = null;
	private String value = null;

	/**
	 * Live once the UUID is non-empty by TextUtils.isEmpty; a clone has its UUID cleared, so it is
	 * not live until stored.
	 */
	@Override
	public boolean isLive() {
		return !TextUtils.isEmpty(getUuid());
	}

	public String getParentUuid() {
		return parentUuid;
	}

	public int getSequence() {
		return sequence;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setParentUuid(String newParentUuid) {
		parentUuid = newParentUuid;
	}

	public void setSequence(int newSequence) {
		sequence = newSequence;
	}

	public void setName(String newName) {
		name = newName;
	}

	public void setValue(String newValue) {
		value = newValue;
	}

	/**
	 * The copy has every field but the UUID, so it is stored as a new option; the entry it is added
	 * to sets its parent and sequence.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EO clone() {
		try {
			EO copy = (EO) super.clone();
			copy.setUuid(null);
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this path is treated as impossible.
			throw new AssertionError(e);
		}
	}
}
