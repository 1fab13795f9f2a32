/*
 * Holds the global security settings as one persistent record: SSL on/off with the config ids for
 * each inbound and outbound SSL channel, plus the FIPS flag, password encryption settings, a
 * bootstrap password, a level and a modified stamp. The constructor and fromArray both set the
 * uuid to TYPE_KEY. Because of that, each instance carries the same key, and being "live" is
 * decided by the SSL inbound config id instead. diff reports field changes to a callback. toArray
 * and fromArray write and read a fixed 16-slot array. The uuid is not in that array.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class GlobalSecurityDBO extends UUIDKeyedDBObject<GlobalSecurityDBO> implements Diffable<GlobalSecurityDBO> {

	public static final String TYPE_KEY = "GlobalSecurity";

	static public final char YES = 'Y';
	static public final char NO = 'N';

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
	/**
	 * The uuid is always set to TYPE_KEY, so an empty uuid can't mark an unused record here. The
	 * record counts as live only once an SSL inbound config id is present. For example, a freshly
	 * constructed object, whose id is null, is not live.
	 */
	@Override
	public boolean isLive() {
		return !TextUtils.isEmpty(getSSLInboundConfigId());
	}

	private boolean sslEnabled;
	private String sslInboundConfigId;
	private String sslOutboundConfigId;
	private String sslInHttpId;
	private String sslInAppServerId;
	private String sslInJSSEServicesId;
	private String sslOutJSSEServicesId;
	private String sslOutJSSELdapsId;
	private String sslOutOpenSSLServicesId;
	private String sslOutOpenSSLEngineId;
	private boolean fipsEnabled;
	private boolean passwordEncryptionEnabled;
	private String passwordEncryptionConfigId;
	private String bootstrappassword;
	private int level;
	private long modified;

	public GlobalSecurityDBO() {
		sslEnabled = false;
		sslInboundConfigId = null;
		sslOutboundConfigId = null;
		sslInHttpId = null;
		sslInAppServerId = null;
		sslInJSSEServicesId = null;
		sslOutJSSEServicesId = null;
		sslOutJSSELdapsId = null;
		sslOutOpenSSLServicesId = null;
		sslOutOpenSSLEngineId = null;
		fipsEnabled = false;
		passwordEncryptionEnabled = false;
		passwordEncryptionConfigId = null;
		bootstrappassword = null;
		// Level starts at 5. When deserializing, this value is only the fallback passed for slot
		// 14.
		level = 5;
		modified = 0;
		// The key is fixed to the type key rather than generated, so every instance has the same
		// uuid. fromArrayV1 sets it again, because the array does not carry it.
		this.setUuid(GlobalSecurityDBO.TYPE_KEY);
	}

	public boolean getSSLEnabled() {
		return sslEnabled;
	}

	public String getSSLInboundConfigId() {
		return sslInboundConfigId;
	}

	public String getSSLOutboundConfigId() {
		return sslOutboundConfigId;
	}

	public String getSSLInHttpId() {
		return sslInHttpId;
	}

	public String getSSLInAppServerId() {
		return sslInAppServerId;
	}

	public String getSSLInJSSEServicesId() {
		return sslInJSSEServicesId;
	}

	public String getSSLOutJSSEServicesId() {
		return sslOutJSSEServicesId;
	}

	public String getSSLOutJSSELdapsId() {
		return sslOutJSSELdapsId;
	}

	public String getSSLOutOpenSSLServicesId() {
		return sslOutOpenSSLServicesId;
	}

	public String getSSLOutOpenSSLEngineId() {
		return sslOutOpenSSLEngineId;
	}

	public boolean getFIPSEnabled() {
		return fipsEnabled;
	}

	public boolean getPasswordEncryptionEnabled() {
		return passwordEncryptionEnabled;
	}

	public String getPasswordEncryptionConfigId() {
		return passwordEncryptionConfigId;
	}

	public int getLevel() {
		return level;
	}

	public long getModified() {
		return modified;
	}

	public String getBootStrapPassword() {
		return bootstrappassword;
	}

	public void setSSLEnabled(final boolean _sslEnabled) {
		sslEnabled = _sslEnabled;
	}

	public void setSSLInboundConfigId(final String _sslInboundConfigId) {
		sslInboundConfigId = _sslInboundConfigId;
	}

	public void setSSLOutboundConfigId(final String _sslOutboundConfigId) {
		sslOutboundConfigId = _sslOutboundConfigId;
	}

	public void setSSLInHttpId(final String _sslInHttpId) {
		sslInHttpId = _sslInHttpId;
	}

	public void setSSLInAppServerId(final String _sslInAppServerId) {
		sslInAppServerId = _sslInAppServerId;
	}

	public void setSSLInJSSEServicesId(final String _sslInJSSEServicesId) {
		sslInJSSEServicesId = _sslInJSSEServicesId;
	}

	public void setSSLOutJSSEServicesId(final String _sslOutJSSEServicesId) {
		sslOutJSSEServicesId = _sslOutJSSEServicesId;
	}

	public void setSSLOutJSSELdapsId(final String _sslOutJSSELdapsId) {
		sslOutJSSELdapsId = _sslOutJSSELdapsId;
	}

	public void setSSLOutOpenSSLServicesId(final String _sslOutOpenSSLServicesId) {
		sslOutOpenSSLServicesId = _sslOutOpenSSLServicesId;
	}

	public void setSSLOutOpenSSLEngineId(final String _sslOutOpenSSLEngineId) {
		sslOutOpenSSLEngineId = _sslOutOpenSSLEngineId;
	}

	public void setFIPSEnabled(final boolean _fipsEnabled) {
		fipsEnabled = _fipsEnabled;
	}

	public void setPasswordEncryptionEnabled(final boolean _passwordEncryptionEnabled) {
		passwordEncryptionEnabled = _passwordEncryptionEnabled;
	}

	public void setPasswordEncryptionConfigId(final String _passwordEncryptionConfigId) {
		passwordEncryptionConfigId = _passwordEncryptionConfigId;
	}

	public void setBootStrapPassword(final String _bootstrappassword) {
		bootstrappassword = _bootstrappassword;
	}

	public void setLevel(final int _level) {
		level = _level;
	}

	public void setModified(final long _modified) {
		modified = _modified;
	}

	/**
	 * Rejects a domain that TextUtils.isEmpty reports as empty. The offending value is passed to
	 * the APIException as its argument.
	 */
	public static void sanityCheck(String domain) throws APIException {
		if (TextUtils.isEmpty(domain)) {
			throw new APIException("GlobalSecurityBadId", domain);
		}
	}

	@Override
	public void diff(final GlobalSecurityDBO after, final DiffCallback cb) {
		// Each call wraps the callback in a new DiffContext, so no state carries over between
		// diffs. Each diff call passes the field label, the receiver's value as the "before" side
		// and the argument's value as the "after" side.
		final DiffContext diff = new DiffContext(cb);

		diff.diff("Level", getLevel(), after.getLevel());
		diff.diff("FIPS", getFIPSEnabled(), after.getFIPSEnabled());
		diff.diff("PasswordEncryption", getPasswordEncryptionEnabled(), after.getPasswordEncryptionEnabled());
		diff.diff("SSL", getSSLEnabled(), after.getSSLEnabled());
		diff.diff("SSLInbound", getSSLInboundConfigId(), after.getSSLInboundConfigId());
		diff.diff("SSLInAppServer", getSSLInAppServerId(), after.getSSLInAppServerId());
		diff.diff("SSLInHttp", getSSLInHttpId(), after.getSSLInHttpId());
		diff.diff("SSLInJSSEServices", getSSLInJSSEServicesId(), after.getSSLInJSSEServicesId());
		diff.diff("SSLOutbound", getSSLOutboundConfigId(), after.getSSLOutboundConfigId());
		diff.diff("SSLOutJSSELdaps", getSSLOutJSSELdapsId(), after.getSSLOutJSSELdapsId());
		diff.diff("SSLOutJSSEServices", getSSLOutJSSEServicesId(), after.getSSLOutJSSEServicesId());
		diff.diff("SSLOutOpenSSLEngine", getSSLOutOpenSSLEngineId(), after.getSSLOutOpenSSLEngineId());
		diff.diff("SSLOutOpenSSLServices", getSSLOutOpenSSLServicesId(), after.getSSLOutOpenSSLServicesId());
		diff.diff("PasswordEncryption", getPasswordEncryptionEnabled(), after.getPasswordEncryptionEnabled());
		diff.diff("PasswordEncryptionConfig", getPasswordEncryptionConfigId(), after.getPasswordEncryptionConfigId());
		// Only the bootstrap password goes through diffSecure instead of diff. The uuid and the
		// modified stamp are not compared, so a change to those alone reports nothing.
		diff.diffSecure("BootStrapPassword", getBootStrapPassword(), after.getBootStrapPassword());		
}
			

	/**
	 * Note that the bootstrap password is appended masked, like the password in
	 * KeyStoreDBO.toString.
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(1024);

		buf.append(this.getClass().getSimpleName());
		buf.append( '[');
		buf.append("sslEnabled=");
		buf.append(this.getSSLEnabled());
		buf.append(",sslInboundConfigId=");
		buf.append(this.getSSLInboundConfigId());
		buf.append(",sslOutboundConfigId=");
		buf.append(this.getSSLOutboundConfigId());
		buf.append(",sslInHttpId=");
		buf.append(this.getSSLInHttpId());
		buf.append(",sslInAppServerId=");
		buf.append(this.getSSLInAppServerId());
		buf.append(",sslInJSSEServicesId=");
		buf.append(this.getSSLInJSSEServicesId());
		buf.append(",sslOutJSSEServicesId=");
		buf.append(this.getSSLOutJSSEServicesId());
		buf.append(",sslOutJSSELdapsId=");
		buf.append(this.getSSLOutJSSELdapsId());
		buf.append(",sslOutOpenSSLServicesId=");
		buf.append(this.getSSLOutOpenSSLServicesId());
		buf.append(",sslOutOpenSSLEngineId=");
		buf.append(this.getSSLOutOpenSSLEngineId());
		buf.append(",fipsEnabled=");
		buf.append(this.getFIPSEnabled());
		buf.append(",passwordEncryptionEnabled=");
		buf.append(this.getPasswordEncryptionEnabled());
		buf.append(",passwordEncryptionConfigId=");
		buf.append(this.getPasswordEncryptionConfigId());
		buf.append(",bootstrappassword=");
		// The ternary makes the masked value either a null String, which append writes as "null",
		// or four stars whatever the length. So a 12-character password prints as "****", and an
		// unset one prints as "bootstrappassword=null".
		buf.append(this.getBootStrapPassword() == null ? null : "****");
		buf.append(",level=");
		buf.append(this.getLevel());
		buf.append(",modified=");
		buf.append(this.getModified());
		buf.append(']');

		return (buf.toString());
	}

	// --------------------------------------------------
	// SERIALIZATION METHODS
	// --------------------------------------------------

	private Object[] toArrayV1() {
		// The slot order here is the serialized layout, and index i must match arr[i] in
		// fromArrayV1. Booleans, ints and longs are boxed into the array. A new field has to be
		// added in the same position in both methods, and the count passed to checkArray has to
		// change with it.
		return(new Object[] {
			this.getSSLEnabled(),
			this.getSSLInboundConfigId(),
			this.getSSLOutboundConfigId(),
			this.getSSLInHttpId(),
			this.getSSLInAppServerId(),
			this.getSSLInJSSEServicesId(),
			this.getSSLOutJSSEServicesId(),
			this.getSSLOutJSSELdapsId(),
			this.getSSLOutOpenSSLServicesId(),
			this.getSSLOutOpenSSLEngineId(),
			this.getFIPSEnabled(),
			this.getPasswordEncryptionEnabled(),
			this.getPasswordEncryptionConfigId(),
			this.getBootStrapPassword(),
			this.getLevel(),
			this.getModified()
		});
	}

	private GlobalSecurityDBO fromArrayV1(Object[] arr) throws APIException {		
		// The 16 slots match the array built by toArrayV1, covering indexes 0 to 15.
		checkArray(16, arr);	// always check, or expect deserialization exceptions
		
		// Each conversion is passed the field's current value as its fallback argument. On a
		// freshly constructed object, that fallback is the constructor default, such as level 5 or
		// modified 0.
		setSSLEnabled(TextUtils.toBoolean(arr[0], getSSLEnabled()));
		setSSLInboundConfigId(TextUtils.toString(arr[1], getSSLInboundConfigId()));
		setSSLOutboundConfigId(TextUtils.toString(arr[2], getSSLOutboundConfigId()));
		setSSLInHttpId(TextUtils.toString(arr[3], getSSLInHttpId()));
		setSSLInAppServerId(TextUtils.toString(arr[4], getSSLInAppServerId()));
		setSSLInJSSEServicesId(TextUtils.toString(arr[5], getSSLInJSSEServicesId()));
		setSSLOutJSSEServicesId(TextUtils.toString(arr[6], getSSLOutJSSEServicesId()));
		setSSLOutJSSELdapsId(TextUtils.toString(arr[7], getSSLOutJSSELdapsId()));
		setSSLOutOpenSSLServicesId(TextUtils.toString(arr[8], getSSLOutOpenSSLServicesId()));
		setSSLOutOpenSSLEngineId(TextUtils.toString(arr[9], getSSLOutOpenSSLEngineId()));
		setFIPSEnabled(TextUtils.toBoolean(arr[10], getFIPSEnabled()));
		setPasswordEncryptionEnabled(TextUtils.toBoolean(arr[11], getPasswordEncryptionEnabled()));
		setPasswordEncryptionConfigId(TextUtils.toString(arr[12], getPasswordEncryptionConfigId()));
		setBootStrapPassword(TextUtils.toString(arr[13], getBootStrapPassword()));
		setLevel(TextUtils.toInt(arr[14], getLevel()));
		setModified(TextUtils.toLong(arr[15], getModified()));
		// The array has no uuid slot, so the key is set to TYPE_KEY again. A decoded object then
		// ends up with the same key as one built by the constructor.
		this.setUuid(GlobalSecurityDBO.TYPE_KEY);

		return(this);
	}

	@Override
	public Object[] toArray() {
		return (toArrayV1());
	}

	@Override
	public Object[] toArray(Version sv) {
		// The version argument is ignored, so every version produces the same 16-slot layout.
		return (toArrayV1());	// Currently no more than one version of serialization needed
	}

	@Override
	public GlobalSecurityDBO fromArray(final Object[] arr) throws APIException {
		return (fromArrayV1(arr));	// Currently no more than one version of serialization needed
	}

	@Override
	public GlobalSecurityDBO fromArray(final Object[] arr, Version sv) throws APIException {
		return (fromArrayV1(arr));	// Currently no more than one version of serialization needed
	}

}
