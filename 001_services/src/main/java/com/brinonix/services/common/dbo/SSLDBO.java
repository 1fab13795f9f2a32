/*
 * Holds one SSL configuration record and converts it to and from a flat 13-slot object array for
 * storage; the record covers store ids, certificate aliases, provider, client-auth mode, protocol,
 * cipher group, cipher list and level. Four nested enums each carry an integer code and offer
 * lookups from a stored int, a string or an arbitrary object. Their int and string lookups fall
 * back to a fixed constant. Every toArray and fromArray overload uses the single V1 layout
 * whatever Version is passed, so the slot order in toArrayV1 and the indices read in fromArrayV1
 * must change together. diff reports field changes against a later copy through a DiffContext.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * Persistent SSL configuration record keyed by UUID. Enum fields travel through the object array
 * as enum values and are read back from an enum value, a String or an Integer; anything else yields null.
 */
public final class SSLDBO extends UUIDKeyedDBObject<SSLDBO> implements Diffable<SSLDBO> {

	/**
	 * Returned by getTypeKey and also used as the entity name in the error raised by
	 * sanityCheckUuid.
	 */
	public static final String TYPE_KEY = "SSL";
	
	@Override public String getTypeKey() { return TYPE_KEY; }
	
	@Override
	public boolean isLive() {
		// A record counts as live only when its UUID is non-empty by TextUtils.isEmpty; no other
		// field affects this.
		return !TextUtils.isEmpty(getUuid());
	}
	
	public enum Provider {
		JSSE(0), OPENSSL(1);

		public static final Class<Provider> CLASS = Provider.class;

		public final int code;
		
		private Provider(int code) {
			this.code = code;
		}

		/**
		 * Any code outside 0..1 falls back to JSSE instead of failing, so fromDB(7) returns JSSE.
		 */
		public static Provider fromDB(int code) {
			switch ( code ) {
			case 0: return JSSE;
			case 1: return OPENSSL;
			default: return JSSE;
			}
		}
		
		/**
		 * Returns the same spellings that fromString accepts, so passing toString output to
		 * fromString gives back the same constant.
		 */
		@Override public String toString() {
			switch(code) {
			case 0 : return "JSSE";
			case 1 : return "OPENSSL";
			default: return "JSSE";
			}
		}
		/**
		 * Matching ignores case, so "openssl" yields OPENSSL; null, "" and any unrecognised string
		 * all yield JSSE.
		 */
		public static Provider fromString(String str) {
			if ((str == null) || (str.equalsIgnoreCase("JSSE")))
				return JSSE;
			if (str.equalsIgnoreCase("OPENSSL"))
				return OPENSSL;
			return JSSE;
		}
		/**
		 * A Provider is returned as is, a String goes through fromString's lenient defaulting, while
		 * an Integer goes through TextUtils.toEnum; any other type, including null, returns null
		 * rather than a default.
		 */
		public static Provider fromObject(Object o) throws APIException {
			if (o instanceof Provider)
				return (Provider)o;
			if (o instanceof String)
				return fromString((String)o);
			if (!(o instanceof Integer)) {
				return null;
			}
			// Only an Integer reaches here, and how it is matched to a constant is left to
			// TextUtils.toEnum, the only call in this method that can raise the declared
			// APIException.
			return TextUtils.toEnum(CLASS, o);
		}
	}
	public enum ClientAuth {
		SUPPORTED(0), REQUIRED(1), NEVER(2);

		public static final Class<ClientAuth> CLASS = ClientAuth.class;

		public final int code;
		
		private ClientAuth(int code) {
			this.code = code;
		}

		/**
		 * Codes outside 0..2 map to NEVER, so fromDB(-1) returns NEVER.
		 */
		public static ClientAuth fromDB(int code) {
			switch ( code ) {
			case 0: return SUPPORTED;
			case 1: return REQUIRED;
			case 2: return NEVER;
			default: return NEVER;
			}
		}
		
		/**
		 * The two fallbacks differ: null maps to SUPPORTED, while any unmatched string, including
		 * "NEVER" and "", maps to NEVER. "required" in any case maps to REQUIRED.
		 */
		public static ClientAuth fromString(String str) {
			if ((str == null) || (str.equalsIgnoreCase("SUPPORTED")))
				return SUPPORTED;
			if (str.equalsIgnoreCase("REQUIRED"))
				return REQUIRED;
			return NEVER;
		}
		public static ClientAuth fromObject(Object o) throws APIException {
			if (o instanceof ClientAuth)
				return (ClientAuth)o;
			if (o instanceof String)
				return fromString((String)o);
			if (!(o instanceof Integer)) {
				return null;
			}
			return TextUtils.toEnum(CLASS, o);
		}
	}
	public enum Protocol {
		SSLv2(0), SSLv3(1), SSL(2), TLSv1(3), TLS(4), SSL_TLS(5);

		public static final Class<Protocol> CLASS = Protocol.class;

		public final int code;
		
		private Protocol(int code) {
			this.code = code;
		}

		/**
		 * Codes outside 0..5 map to SSL_TLS.
		 */
		public static Protocol fromDB(int code) {
			switch ( code ) {
			case 0: return SSLv2;
			case 1: return SSLv3;
			case 2: return SSL;
			case 3: return TLSv1;
			case 4: return TLS;
			case 5: return SSL_TLS;
			default: return SSL_TLS;
			}
		}
		
		@Override public String toString() {
			switch(code) {
			case 0 : return "SSLv2";
			case 1 : return "SSLv3";
			case 2 : return "SSL";
			case 3 : return "TLSv1";
			case 4 : return "TLS";
			case 5 : return "SSL_TLS";
			default: return "SSL_TLS";
			}
		}
		/**
		 * Each test compares the whole string ignoring case, so the "SSL" test never catches
		 * "SSLv3". "tlsv1" gives TLSv1, while null or an unlisted string such as "TLSv1.2" falls
		 * back to SSL_TLS.
		 */
		public static Protocol fromString(String str) {
			if ((str == null) || (str.equalsIgnoreCase("SSL_TLS")))
				return SSL_TLS;
			if (str.equalsIgnoreCase("SSLv2"))
				return SSLv2;
			if (str.equalsIgnoreCase("SSLv3"))
				return SSLv3;
			if (str.equalsIgnoreCase("SSL"))
				return SSL;
			if (str.equalsIgnoreCase("TLSv1"))
				return TLSv1;
			if (str.equalsIgnoreCase("TLS"))
				return TLS;
			return SSL_TLS;
		}
		public static Protocol fromObject(Object o) throws APIException {
			if (o instanceof Protocol)
				return (Protocol)o;
			if (o instanceof String)
				return fromString((String)o);
			if (!(o instanceof Integer)) {
				return null;
			}
			return TextUtils.toEnum(CLASS, o);
		}
	}
	public enum CipherGroup {
		HIGH(0), MEDIUM(1), LOW(2), ALL(3);

		public static final Class<CipherGroup> CLASS = CipherGroup.class;

		public final int code;
		
		private CipherGroup(int code) {
			this.code = code;
		}

		@Override public String toString() {
			switch(code) {
			case 0 : return "HIGH";
			case 1 : return "MEDIUM";
			case 2 : return "LOW";
			case 3 : return "ALL";
			default: return "MEDIUM";
			}
		}
		/**
		 * null and unmatched strings give MEDIUM, so "high" yields HIGH but "strong" yields
		 * MEDIUM.
		 */
		public static CipherGroup fromString(String str) {
			if ((str == null) || (str.equalsIgnoreCase("MEDIUM")))
				return MEDIUM;
			if (str.equalsIgnoreCase("HIGH"))
				return HIGH;
			if (str.equalsIgnoreCase("LOW"))
				return LOW;
			if (str.equalsIgnoreCase("ALL"))
				return ALL;
			return MEDIUM;
		}
		/**
		 * Codes outside 0..3 map to MEDIUM, the same constant toString's default branch names.
		 */
		public static CipherGroup fromDB(int code) {
			switch ( code ) {
			case 0: return HIGH;
			case 1: return MEDIUM;
			case 2: return LOW;
			case 3: return ALL;
			default: return MEDIUM;
			}
		}
		/**
		 * Same dispatch as Provider.fromObject: a String entry never yields null, but a null entry
		 * or a Long does.
		 */
		public static CipherGroup fromObject(Object o) throws APIException {
			if (o instanceof CipherGroup)
				return (CipherGroup)o;
			if (o instanceof String)
				return fromString((String)o);
			if (!(o instanceof Integer)) {
				return null;
			}
			return TextUtils.toEnum(CLASS, o);
		}
	}
	
	private String alias = null;
	private String keyStoreId = null;
	private String trustStoreId = null;
	private String certStoreId = null;
	private String serverCertAlias = null;
	private String clientCertAlias = null;

	/**
	 * Each enum field starts at the constant that its enum's fromDB returns for an unknown code.
	 */
	private ClientAuth clientAuth = ClientAuth.NEVER;
	private Protocol protocol = Protocol.SSL_TLS;
	private Provider provider = Provider.JSSE;
	private CipherGroup cipherSuiteGroup = CipherGroup.MEDIUM;
	private String enabledCiphers = null;
	/**
	 * Starts at 5; setLevel accepts any int without a range check.
	 */
	private int level = 5;

	public String getAlias() {
		return alias;
	}
	public Provider getProvider() {
		return provider;
	}
	public String getKeyStoreId() {
		return keyStoreId;
	}
	public String getTrustStoreId() {
		return trustStoreId;
	}
	public String getCertStoreId() {
		return certStoreId;
	}
	public String getServerCertAlias() {
		return serverCertAlias;
	}
	public String getClientCertAlias() {
		return clientCertAlias;
	}
	public ClientAuth getClientAuth() {
		return clientAuth;
	}
	public Protocol getProtocol() {
		return protocol;
	}
	public CipherGroup getCipherSuiteGroup() {
		return cipherSuiteGroup;
	}
	public String getEnabledCiphers() {
		return enabledCiphers;
	}
	public int getLevel() {
		return level;
	}
	public void setAlias(String _alias) {
		this.alias = _alias;
	}
	public void setProvider(Provider _provider) {
		this.provider = _provider;
	}
	public void setKeyStoreId(String _keyStoreId) {
		this.keyStoreId = _keyStoreId;
	}
	public void setTrustStoreId(String _trustStoreId) {
		this.trustStoreId = _trustStoreId;
	}
	public void setCertStoreId(String _certStoreId) {
		this.certStoreId = _certStoreId;
	}
	public void setServerCertAlias(String _serverCertAlias) {
		this.serverCertAlias = _serverCertAlias;
	}
	public void setClientCertAlias(String _clientCertAlias) {
		this.clientCertAlias = _clientCertAlias;
	}
	public void setClientAuth(ClientAuth _clientAuth) {
		this.clientAuth = _clientAuth;
	}
	public void setProtocol(Protocol _protocol) {
		this.protocol = _protocol;
	}
	public void setCipherSuiteGroup(CipherGroup _cipherSuiteGroup) {
		this.cipherSuiteGroup = _cipherSuiteGroup;
	}
	public void setEnabledCiphers(String _enabledCiphers) {
		this.enabledCiphers = _enabledCiphers;
	}
	public void setLevel(int _level) {
		this.level = _level;
	}
	/**
	 * Throws for null or empty, building the error from TYPE_KEY and "UUID".
	 */
	public static void sanityCheckUuid(String uuid) throws APIException {
		if (TextUtils.isEmpty(uuid))
			throw APIException.invalid(TYPE_KEY, "UUID");
	}
	/**
	 * Throws under the "SSLBadAlias" code with the rejected value, which is null or empty whenever
	 * this fires.
	 */
	public static void sanityCheckAlias(String alias) throws APIException {
		if (TextUtils.isEmpty(alias))
			throw new APIException("SSLBadAlias", alias);
	}
	/**
	 * Compares this record, as the before state, with after, one field at a time in declaration
	 * order. The labels do not always match property names, for example "KeyStore" for keyStoreId.
	 * The UUID is not compared, and after must be non-null because its getters are called
	 * directly.
	 */
	public void diff(SSLDBO after, Diffable.DiffCallback cb) {
		DiffContext diff = new DiffContext(cb);
		diff.diff("Alias", getAlias(), after.getAlias());
		diff.diff("Provider", getProvider(), after.getProvider());
		diff.diff("KeyStore", getKeyStoreId(), after.getKeyStoreId());
		diff.diff("TrustStore", getTrustStoreId(), after.getTrustStoreId());
		diff.diff("CertStore", getCertStoreId(), after.getCertStoreId());
		diff.diff("ServerCertAlias", getServerCertAlias(), after.getServerCertAlias());
		diff.diff("ClientCertAlias", getClientCertAlias(), after.getClientCertAlias());
		diff.diff("ClientAuth", getClientAuth(), after.getClientAuth());
		diff.diff("Protocol", getProtocol(), after.getProtocol());
		diff.diff("CipherSuiteGroup", getCipherSuiteGroup(), after.getCipherSuiteGroup());
		diff.diff("EnabledCiphers", getEnabledCiphers(), after.getEnabledCiphers());
		diff.diff("Level", getLevel(), after.getLevel());
	}
	
	@Override
	public String toString() {
		return new StringBuilder(256)
			.append(getClass().getSimpleName())
			.append("[uuid=").append(getUuid())
			.append(",alias=").append(getAlias())
			.append(",provider=").append(getProvider())
			.append(",keyStoreId=").append(getKeyStoreId())
			.append(",trustStoreId=").append(getTrustStoreId())
			.append(",certStoreId=").append(getCertStoreId())
			.append(",serverCertAlias=").append(getServerCertAlias())
			.append(",clientCertAlias=").append(getClientCertAlias())
			.append(",clientAuth=").append(getClientAuth())
			.append(",protocol=").append(getProtocol())
			.append(",cipherSuiteGroup=").append(getCipherSuiteGroup())
			.append(",enabledCiphers=").append(getEnabledCiphers())
			.append(",level=").append(getLevel())
			.append(']')
			.toString();
	}
	/**
	 * Slot 0 is the UUID and slot 12 the level, which is boxed as an Integer; the enums are stored
	 * as enum objects rather than codes. fromArrayV1 reads these same indices.
	 */
	private Object[] toArrayV1() {
		return new Object[] {
				getUuid(),
				getAlias(),
				getProvider(),
				getKeyStoreId(),
				getTrustStoreId(),
				getCertStoreId(),
				getServerCertAlias(),
				getClientCertAlias(),
				getClientAuth(),
				getProtocol(),
				getCipherSuiteGroup(),
				getEnabledCiphers(),
				getLevel()
		};
	}
	private SSLDBO fromArrayV1(Object[] data) throws APIException {
		// Checks the array against the 13 expected slots before any index below is read.
		checkArray(13, data);
		// Each string slot passes the field's current value as the fallback argument of the
		// TextUtils conversion.
		setUuid(TextUtils.toString(data[0], getUuid()));
		setAlias(TextUtils.toString(data[1], getAlias()));
		// Enum slots pass no fallback: fromObject returns null for a null entry or one that is
		// neither the enum, a String nor an Integer, and the setter stores that null.
		setProvider(Provider.fromObject(data[2]));
		setKeyStoreId(TextUtils.toString(data[3], getKeyStoreId()));
		setTrustStoreId(TextUtils.toString(data[4], getTrustStoreId()));
		setCertStoreId(TextUtils.toString(data[5], getCertStoreId()));
		setServerCertAlias(TextUtils.toString(data[6], getServerCertAlias()));
		setClientCertAlias(TextUtils.toString(data[7], getClientCertAlias()));
		setClientAuth(ClientAuth.fromObject(data[8]));
		setProtocol(Protocol.fromObject(data[9]));
		setCipherSuiteGroup(CipherGroup.fromObject(data[10]));
		setEnabledCiphers(TextUtils.toString(data[11], getEnabledCiphers()));
		// level is read with toInt, passing the current level as the fallback argument.
		setLevel(TextUtils.toInt(data[12], getLevel()));
		return this;
	}
	/**
	 * All four overloads ignore any Version and use the V1 layout, so arrays from toArray always
	 * come back through fromArray with the same 13 slots.
	 */
	@Override public Object[] toArray() { return toArrayV1(); }
	@Override public Object[] toArray(Version version) { return toArrayV1(); }
	@Override public SSLDBO fromArray(Object[] data) throws APIException { return fromArrayV1(data); }
	@Override public SSLDBO fromArray(Object[] data,
			Version version) throws APIException { return fromArrayV1(data); }
}
