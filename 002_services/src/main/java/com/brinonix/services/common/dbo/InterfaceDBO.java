/*
 * Describes one interface entry: an id paired with a live id, a Type, data key and text, a
 * template, a line id and a level. isLive is true when the live id is non-empty. toArray and
 * fromArray exchange seven slots in one order, and toArray writes the id slot as null when the id
 * equals the live id. Type maps its constants to one-character database codes.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class InterfaceDBO extends DBObject {

	public static final String TYPE_KEY = "Interface";

	@Override public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override public boolean isLive() {
		return !TextUtils.isEmpty(liveInterfaceId);
	}

	public static enum Type {

		DEFECT('D'),
		PACKAGE('P'),
		SOURCE('S'),
		TEST('T');

		public static final Class<Type> CLASS = Type.class;

		public final char code;

		private Type(char code) {
			this.code = code;
		}

		/**
		 * Maps the four codes back to their constants; any other character, including a blank,
		 * falls back to SOURCE, which is also the field default.
		 */
		public static Type fromDB(final char c) {
			switch(c) {
				case 'D' :
					return DEFECT;
				case 'P' :
					return PACKAGE;
				case 'S' :
					return SOURCE;
				case 'T' :
					return TEST;
				default :
					return SOURCE;
			}
		}

		/**
		 * Type values are returned as they are; Strings are parsed by constant name; other inputs give null.
		 */
		public static Type fromObject(final Object o) throws APIException {
			return TextUtils.toEnum(CLASS, o);
		}
	}

	public static final Class<InterfaceDBO> CLASS = InterfaceDBO.class;

	private String interfaceId = "";
	private String liveInterfaceId = null;
	/**
	 * Defaults to SOURCE, though fromArray can replace it with null.
	 */
	private Type type = Type.SOURCE;
	private String dataKey = "";
	private String dataText = null;
	private String template = "";
	/**
	 * The line id starts at 1 and the level at 0 until they are set.
	 */
	private int lineId = 1;
	private int level = 0;

	public String getDataKey() {
		return dataKey;
	}
	public String getDataText() {
		return dataText;
	}

	public String getInterfaceId() {
		return interfaceId;
	}

	public int getLevel() {
		return level;
	}

	public int getLineId() {
		return lineId;
	}

	public String getLiveInterfaceId() {
		return liveInterfaceId;
	}
	public String getTemplate() {
		return template;
	}

	public Type getType() {
		return type;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public void setDataText(String dataText) {
		this.dataText = dataText;
	}

	public void setInterfaceId(String interfaceId) {
		this.interfaceId = interfaceId;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public void setLiveInterfaceId(final String newId) {
		liveInterfaceId = newId;
	}

	public void setLineId(final int id) {
		lineId = id;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Any id that TextUtils.isEmpty reports as empty is rejected with an invalid-ID error.
	 */
	public static void sanityCheck(final String interfaceId) throws APIException {
		if(TextUtils.isEmpty(interfaceId)) {
			throw APIException.invalid("Interface", "ID");
		}
	}

	@Override public String toString() {
		String name = getClass().getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		return new StringBuilder(name).append('[')
				.append("liveInterfaceId=" + getLiveInterfaceId() + ", ")
				.append("interfaceId=" + getInterfaceId() + ", ")
				.append("type=" + getType() + ", ")
				.append("dataKey=" + getDataKey() + ", ")
				.append("dataText=" + getDataText() + ", ")
				.append("template=" + getTemplate() + ", ")
				.append("lineId=" + getLineId() + ", ")
				.append("level=" + getLevel() + ']')
				.toString();
	}

	@Override public InterfaceDBO fromArray(final Object[] data) throws APIException {
		// Needs seven slots in the toArray order; dataKey has no slot in either direction. Slot 0
		// is applied first, so the id in slot 1 is converted with the freshly set live id as its
		// fallback.
		checkArray(7, data);
		setLiveInterfaceId(TextUtils.toString(data[0], getLiveInterfaceId()));
		setInterfaceId(TextUtils.toString(data[1], getLiveInterfaceId()));
		// A slot that is neither a String nor a Type sets the type to null rather than keeping SOURCE.
		setType(Type.fromObject(data[2]));
		setDataText(TextUtils.toString(data[3], getDataText()));
		setTemplate(TextUtils.toString(data[4], getTemplate()));
		setLineId(TextUtils.toInt(data[5], getLineId()));
		setLevel(TextUtils.toInt(data[6], getLevel()));
		return this;
	}

	@Override public Object[] toArray() {
		// When the id equals the live id, the slot is written as null; for example, an id and live
		// id both ABC give ABC, null, and so on, while a different id is written as it is.
		String interfaceId = getInterfaceId();
		if(interfaceId != null && interfaceId.equals(getLiveInterfaceId())) {
			interfaceId = null;
		}
		// Slot order is live id, id, type, data text, template, line id, level.
		return new Object[]{
				getLiveInterfaceId(),
				interfaceId,
				getType(),
				getDataText(),
				getTemplate(),
				getLineId(),
				getLevel()
		};
	}
}
