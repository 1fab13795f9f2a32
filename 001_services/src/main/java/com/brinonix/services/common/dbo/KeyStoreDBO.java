/*
 * Holds one key store entry, with its alias, location, store type, password, level and modified
 * stamp, keyed by a uuid. diff reports field changes to a callback, and the password is compared
 * through diffSecure. toString prints the password only in masked form. toArray and fromArray read
 * and write a 7-slot array whose first slot is the uuid.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class KeyStoreDBO extends UUIDKeyedDBObject<KeyStoreDBO> implements Diffable<KeyStoreDBO>, Cloneable {

	public static final String TYPE_KEY = "KeyStore";

	static public final char YES = 'Y';
	static public final char NO = 'N';

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
	@Override
	public boolean isLive() {
		// The constructor here assigns no uuid. The entry becomes live once a non-empty uuid is
		// set, either through setUuid or through slot 0 of fromArray.
		return !TextUtils.isEmpty(getUuid());
	}

	private String alias;
	private String location;
	private String type;
	private String password;
	private int level;
	private long modified;

	public KeyStoreDBO() {
		alias = null;
		location = null;
		type = null;
		password = null;
		// Level defaults to 5. During deserialization, this value is the fallback passed for slot
		// 5.
		level = 5;
		modified = 0;
	}

	/**
	 * Rejects an alias that TextUtils.isEmpty reports as empty. The alias itself is passed to the
	 * APIException as its argument.
	 */
	public static void sanityCheck(String alias) throws APIException {
		if (TextUtils.isEmpty(alias)) {
			throw new APIException("KeyStoreBadAlias", alias);
		}
	}

	public String getAlias() {
		return alias;
	}

	public String getLocation() {
		return location;
	}

	public String getType() {
		return type;
	}

	public String getPassword() {
		return password;
	}

	public int getLevel() {
		return level;
	}

	public long getModified() {
		return modified;
	}

	public void setAlias(final String _alias) {
		alias = _alias;
	}

	public void setLocation(final String _location) {
		location = _location;
	}

	public void setType(final String _type) {
		type = _type;
	}

	public void setPassword(final String _password) {
		password = _password;
	}

	public void setLevel(final int _level) {
		level = _level;
	}

	public void setModified(final long _modified) {
		modified = _modified;
	}

	@Override
	public void diff(final KeyStoreDBO after, final DiffCallback cb) {
		final DiffContext diff = new DiffContext(cb);

		diff.diff("Alias", getAlias(), after.getAlias());
		diff.diff("Location", getLocation(), after.getLocation());
		diff.diff("Type", getType(), after.getType());
		// Only the password goes through diffSecure instead of diff. The uuid and the modified
		// stamp are not compared.
		diff.diffSecure("Password", getPassword(), after.getPassword());
		diff.diff("Level", getLevel(), after.getLevel());
	}

	@Override
	public KeyStoreDBO clone() {
		try {
			// The class declares Cloneable, so the catch is not expected to run. The copy is field
			// by field, and the clone shares the same String references as the original.
			return ((KeyStoreDBO)super.clone());
		} catch (final CloneNotSupportedException cnse) {
			throw new RuntimeException(cnse);		 // shouldn't happen
		}
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder(128);

		buf.append(this.getClass().getSimpleName());
		buf.append( '[');
		buf.append("uuid=");
		buf.append(this.getUuid());
		buf.append(",alias=");
		buf.append(this.getAlias());
		buf.append(",location=");
		buf.append(this.getLocation());
		buf.append(",type=");
		buf.append(this.getType());
		buf.append(",password=");
		buf.append(mask(this.getPassword()));
		buf.append(",level=");
		buf.append(this.getLevel());
		buf.append(",modified=");
		buf.append(this.getModified());
		buf.append(']');

		return (buf.toString());
	}

	/**
	 * Masks the password as three stars plus one star per character. For example, "secret" has 6
	 * characters, so the loop runs 6 times and gives 9 stars. A null password gives just "***".
	 */
	protected String mask(final String password) {
		StringBuilder sb = new StringBuilder("***");
		if (password != null) {
			int counter = password.length();
			while (--counter >= 0) {
				sb.append('*');
			}
		}
		return sb.toString();
	}

	// --------------------------------------------------
	// SERIALIZATION METHODS
	// --------------------------------------------------

	private Object[] toArrayV1() {
		return(new Object[] {
			this.getUuid(),
			this.getAlias(),
			this.getLocation(),
			this.getType(),
			this.getPassword(),
			this.getLevel(),
			this.getModified()
		});
	}

	private KeyStoreDBO fromArrayV1(final Object[] arr) throws APIException {		
		// There are 7 slots, with the uuid at index 0. This is unlike GlobalSecurityDBO, whose
		// array carries no uuid.
		checkArray(7, arr);	// always check, or expect deserialization exceptions
		
		// Each conversion is passed the field's current value as its fallback argument. On a new
		// object, that fallback is a constructor default, such as a null alias or level 5.
		setUuid(TextUtils.toString(arr[0], getUuid()));
		setAlias(TextUtils.toString(arr[1], getAlias()));
		setLocation(TextUtils.toString(arr[2], getLocation()));
		setType(TextUtils.toString(arr[3], getType()));
		setPassword(TextUtils.toString(arr[4], getPassword()));
		setLevel(TextUtils.toInt(arr[5], getLevel()));
		setModified(TextUtils.toLong(arr[6], getModified()));

		return(this);
	}

	@Override
	public Object[] toArray() {
		return (toArrayV1());
	}

	@Override
	public Object[] toArray(final Version sv) {
		// The version argument is ignored, so every version uses the same 7-slot layout.
		return (toArrayV1());	// Currently no more than one version of serialization needed
	}

	@Override
	public KeyStoreDBO fromArray(final Object[] arr) throws APIException {
		return (fromArrayV1(arr));	// Currently no more than one version of serialization needed
	}

	@Override
	public KeyStoreDBO fromArray(final Object[] arr, final Version sv) throws APIException {
		return (fromArrayV1(arr));	// Currently no more than one version of serialization needed
	}

}
