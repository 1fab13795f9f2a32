/*
 * One positional argument of a message: the owning message UUID, its position, whether the value
 * is a literal string or a key, and the value itself. MessageDBO stamps messageUuid and sequence
 * when it takes arguments in, and sets datatype from its indirection mask. valueKey is held on the
 * object but is left out of toString and out of both array directions.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class MessageArgDBO extends UUIDKeyedDBObject<MessageArgDBO> implements Cloneable {
	public static final String TYPE_KEY = "Message";
	
	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
	@Override
	public boolean isLive() {
		// Always live, whatever fields are set.
		return true;
	}
	
	public static final Class<MessageArgDBO> CLASS = MessageArgDBO.class;
	
	public enum Datatype {
		STRING("string"), KEY("key");

		public final String code;

		Datatype(String code) {
			this.code = code;
		}

		public static Datatype fromDB(String c) {
			// Only the exact string "key" gives KEY; any other text, "KEY" included, gives STRING.
			return c.equals("key") ? KEY : STRING;
		}

		public static final Class<Datatype> CLASS = Datatype.class;

		public static Datatype fromObject(Object o) throws APIException {
			// A non-String argument, null included, gives null rather than a default.
			return !(o instanceof String) ? null : TextUtils.toEnum(CLASS, (String) o);
		}
	}
	
	private String messageUuid = null;
	private int sequence = 0;
	private Datatype datatype = Datatype.STRING;
	/**
	 * Starts empty rather than null, so the fallback for the value slot in fromArrayV1 begins as
	 * the empty string.
	 */
	private String value = "";
	private String valueKey = null;
	
	public MessageArgDBO() {}
	
	/**
	 * Leaves the UUID and valueKey unset and stores the datatype exactly as given.
	 */
	public MessageArgDBO(String messageUuid, int sequence, Datatype datatype, String value) {
		this.messageUuid = messageUuid;
		this.sequence = sequence;
		this.datatype = datatype;
		this.value = value;
	}

	public String getMessageUuid() {
		return messageUuid;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public Datatype getDatatype() {
		return datatype;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getValueKey() {
		return valueKey;
	}
	
	public void setMessageUuid(String messageUuid) {
		this.messageUuid = messageUuid;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public void setDatatype(Datatype datatype) {
		this.datatype = datatype;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setValueKey(String valueKey) {
		this.valueKey = valueKey;
	}
	
	public static void sanityCheckMessageUuid(String messageUuid) throws APIException {
		if (TextUtils.isEmpty(messageUuid))
			throw APIException.invalid("Message", "UUID");
	}
	
	@Override
	public MessageArgDBO clone() {
		try {
			// The fields declared here are primitives, enums or Strings, so the field-by-field
			// copy from Object.clone needs no deeper copying of them.
			return (MessageArgDBO)super.clone();
		} catch (final CloneNotSupportedException cnse) {
			// Turns the checked exception into an unchecked one, so clone() declares no exception.
			throw new UnsupportedOperationException(cnse);
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("MessageArg[")
			.append("[uuid=").append(getUuid())
			.append(",messageUuid=").append(getMessageUuid())
			.append(",sequence=").append(getSequence())
			.append(",datatype=").append(getDatatype())
			.append(",value=").append(getValue())
			.append(']').toString();
	}
	
	private Object[] toArrayV1() {
		return new Object[] {
			getUuid(), getMessageUuid(), getSequence(), getDatatype(), getValue()
		};
	}
	
	private MessageArgDBO fromArrayV1(final Object[] data) throws APIException {
		// Slots are uuid, messageUuid, sequence, datatype and value, in the order toArrayV1 writes
		// them.
		checkArray(5, data);
		setUuid(TextUtils.toString(data[0], getUuid()));
		setMessageUuid(TextUtils.toString(data[1], getMessageUuid()));
		setSequence(TextUtils.toInt(data[2], getSequence()));
		// A non-String datatype slot makes fromObject return null, and setDatatype stores that
		// null.
		setDatatype(Datatype.fromObject(data[3]));
		setValue(TextUtils.toString(data[4], getValue()));
		return this;
	}

	@Override
	public Object[] toArray() {
		return toArrayV1();
	}
	
	@Override
	public Object[] toArray(Version version) throws APIException {
		return toArrayV1();
	}

	@Override
	public MessageArgDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1(data);
	}

	@Override
	public MessageArgDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1(data);
	}

}
