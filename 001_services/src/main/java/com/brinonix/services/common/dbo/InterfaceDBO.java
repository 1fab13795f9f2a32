package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * Data object for an interface record, with its type, data, template, line and level.
 */
public final class InterfaceDBO extends UUIDKeyedDBObject<InterfaceDBO> implements Diffable<InterfaceDBO> {
	public static final String TYPE_KEY = "Interface";

	@Override
	public String getTypeKey() {
		return (TYPE_KEY);
	}
	
	@Override
	public boolean isLive() {
		// Live means a UUID has been assigned.
		return !TextUtils.isEmpty(getUuid());
	}

	/**
	 * Each type has a one-character code used for database storage.
	 */
	public enum Type {
		DEFECT		('D'),
		PACKAGE		('P'),
		SOURCE		('S'),
		TEST		('T');

		public final char code;

		Type(char c) {
			code = c;
		}

		/**
		 * Any unknown code maps to SOURCE instead of failing.
		 */
		public static Type fromDB(char c) {
			switch (c) {
			case 'D': return DEFECT;
			case 'P': return PACKAGE;
			case 'S': return SOURCE;
			case 'T': return TEST;
			}
			return SOURCE;	// default
		}

		/**
		 * A Type is returned as is and strings are converted by enum name; any other value,
		 * including null, gives null.
		 */
		public static Type fromObject(final Object value) throws APIException {
			return TextUtils.toEnum(Type.class, value);
		}
	}

	// Persistent properties
	private String name;
	private Type type;
	private String dataKey;
	private String dataText;
	private String template;
	private int lineId;
	private int level;

	public InterfaceDBO() {
		name = "";
		type = Type.SOURCE;
		dataKey = "";
		dataText = null;
		template = "";
		// New interfaces start with line id 1 and level 0.
		lineId = 1;
		level = 0;
	}

	// --------------------------------------------------
	// PROPERTY ACCESSORS
	// --------------------------------------------------

	/**
	 * Gets the interface's data key.
	 */
	public String getDataKey() {
		return (dataKey);
	}

	/**
	 * Gets the interface's data text.
	 */
	public String getDataText() {
		return (dataText);
	}

	/**
	 * Gets the interface name.
	 */
	public String getName() {
		return (name);
	}

	/**
	 * Gets the interface level.
	 */
	public int getLevel() {
		return (level);
	}

	/**
	 * Gets the interface's lineId.
	 */
	public int getLineId() {
		return (lineId);
	}

	/**
	 * Gets the interface's template.
	 */
	public String getTemplate() {
		return (template);
	}

	/**
	 * Gets the interface type.
	 */
	public Type getType() {
		return (type);
	}

	/**
	 * Sets the interface's data key.
	 */
	public void setDataKey(String key) {
		dataKey = key;
	}

	/**
	 * Sets the interface's data text.
	 */
	public void setDataText(String text) {
		dataText = text;
	}

	/**
	 * Sets the interface name.
	 */
	public void setName(String s) {
		name = s;
	}

	/**
	 * Sets the interface level.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Sets the interface's line id.
	 */
	public void setLineId(int i) {
		lineId = i;
	}

	/**
	 * Sets the interface's template.
	 */
	public void setTemplate(String s) {
		template = s;
	}

	/**
	 * Sets the interface type.
	 */
	public void setType(Type t) {
		type = t;
	}

	public static void sanityCheckUuid(String interfaceUuid) throws APIException {
		if (TextUtils.isEmpty(interfaceUuid)) {
			throw APIException.invalid("Interface", "UUID");
		}
	}

	public static void sanityCheckInterfaceName(String interfaceName) throws APIException {
		if (TextUtils.isEmpty(interfaceName)) {
			throw APIException.invalid("Interface", "Name");
		}
	}

	/**
	 * An empty template name is reported as an invalid Interface Name, the same error used for the
	 * interface name.
	 */
	public static void sanityCheckTemplateName(String templateName) throws APIException {
		if (TextUtils.isEmpty(templateName)) {
			throw APIException.invalid("Interface", "Name");
		}
	}

	/**
	 * An empty template UUID is reported as an invalid Interface UUID.
	 */
	public static void sanityCheckTemplateUuid(String templateUuid) throws APIException {
		if (TextUtils.isEmpty(templateUuid)) {
			throw APIException.invalid("Interface", "UUID");
		}
	}

	@Override
	public void diff(final InterfaceDBO after, DiffCallback cb) {
		final DiffContext diff = new DiffContext(cb);
		{
			diff.diff("Name", getName(), after.getName());
			diff.diff("Type", getType(), after.getType());
			diff.diff("Template", getTemplate(), after.getTemplate());
			diff.diff("LineId", getLineId(), after.getLineId());
			diff.diff("Level", getLevel(), after.getLevel());

			// Token-level diffing is used only when both sides have data text; otherwise the data
			// keys are compared.
			if ((getDataText() != null) && (after.getDataText() != null))
				diff.diffTokenized("Data", getDataText(), after.getDataText());
			else	diff.diff("Data", getDataKey(), after.getDataKey());
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(256);

		buf.append(this.getClass().getSimpleName());
		buf.append( '[');
		buf.append("uuid=");
		buf.append(this.getUuid());
		buf.append(",name=");
		buf.append(this.getName());
		buf.append(",type=");
		buf.append(this.getType());
		buf.append(",dataKey=");
		buf.append(this.getDataKey());
		buf.append(",dataText=");
		buf.append(this.getDataText());
		buf.append(",template=");
		buf.append(this.getTemplate());
		buf.append(",lineId=");
		buf.append(this.getLineId());
		buf.append(",level=");
		buf.append(this.getLevel());
		buf.append(']');

		return (buf.toString());
	}

	// --------------------------------------------------
	// SERIALIZATION METHODS
	// --------------------------------------------------

	private Object[] toArrayV1() {
		// The data key is not serialized, so after fromArray it keeps its current value.
		return(new Object[] {
			this.getUuid(), 
			this.getName(), 
			this.getType(), 
			this.getDataText(), 
			this.getTemplate(), 
			this.getLineId(), 
			this.getLevel(), 
		});
	}

	private InterfaceDBO fromArrayV1(Object[] arr) throws APIException {
		// Seven slots, matching the order in toArrayV1.
		checkArray(7, arr);	// always check, or expect deserialization exceptions
		/*
		 *	For straight accessors, get, check for non null and convert
		 */

		setUuid(TextUtils.toString(arr[0], getUuid()));
		setName(TextUtils.toString(arr[1], getName()));
		// Unlike the other fields there is no fallback, so a slot that is neither a Type nor a
		// string sets the type to null.
		setType(Type.fromObject(arr[2]));
		setDataText(TextUtils.toString(arr[3], getDataText()));
		setTemplate(TextUtils.toString(arr[4], getTemplate()));
		setLineId(TextUtils.toInt(arr[5], getLineId()));
		setLevel(TextUtils.toInt(arr[6], getLevel()));

		return(this);
	}

	@Override 
	public Object[] toArray() {
		return (toArrayV1());
	}

	@Override
	public Object[] toArray(Version sv) {
		// Every protocol version uses the same V1 layout.
		return (toArrayV1());	// Currently no more than one version of serialization needed
	}

	@Override
	public InterfaceDBO fromArray(Object[] arr) throws APIException {
		return (fromArrayV1(arr));	// Currently no more than one version of serialization needed
	}

	@Override
	public InterfaceDBO fromArray(Object[] arr, Version sv) throws APIException {
		return (fromArrayV1(arr));	// Currently no more than one version of serialization needed
	}
}
