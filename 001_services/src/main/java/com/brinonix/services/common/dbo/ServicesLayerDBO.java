/*
 * Holds a host, a TCP port and an SSL port (defaulting to 3966 and 49150), two protocol flags that
 * start enabled, and a component uuid, on top of the uuid kept by its base class. diff reports
 * changes in the five settings through a DiffContext. toArray and fromArray move all seven values
 * to and from one fixed-order array for database binding. The versioned overloads ignore the
 * version, so every version uses that same layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class ServicesLayerDBO 
	extends UUIDKeyedDBObject<ServicesLayerDBO> implements Diffable<ServicesLayerDBO> {
	
	/**
	 * Returned by getTypeKey and written first in the toString output.
	 */
	public static final String TYPE_KEY = "ServicesLayer";

	/** The default TCP port. */
	public static final int DEFAULT_TCP_PORT = 3966;

	/** The default SSL port. */
	public static final int DEFAULT_SSL_PORT = 49150;

	@Override
	public String getTypeKey() { return TYPE_KEY; }

	/**
	 * The object counts as live only once its uuid is non-empty, for example after fromArray has
	 * read one from data[0].
	 */
	@Override
	public boolean isLive() { return ! TextUtils.isEmpty(this.getUuid()); }

	
	// Member data
	private String componentUuid = null;
	private String host = null;
	/** The TCP port. */
	private int port = DEFAULT_TCP_PORT;
	/** The SSL port. */
	private int securePort = DEFAULT_SSL_PORT;
	/**
	 * Both protocol flags start true, so a new object has both enabled until a setter or fromArray
	 * changes them.
	 */
	private boolean jsonProtocolEnabled = true;
	private boolean xmlProtocolEnabled = true;


	// Ctr
	public ServicesLayerDBO() {}

	
	// Getters and setters
	
	public String getComponentUuid() { return this.componentUuid; }
	public String getHost() { return this.host; }
	public boolean isJsonProtocolEnabled() { return this.jsonProtocolEnabled; }
	/** Returns the TCP port. */
	public int getPort() { return port; }
	/** Returns the SSL port. */
	public int getSecurePort() { return securePort; }
	public boolean isXmlProtocolEnabled() { return this.xmlProtocolEnabled; }	
	
	public void setComponentUuid(String newComponentUuid) { this.componentUuid = newComponentUuid; }
	public void setHost(final String newHost) { this.host = newHost; }
	public void setJsonProtocolEnabled(boolean newJsonProtocolEnabled) { this.jsonProtocolEnabled = newJsonProtocolEnabled; }
	/** Set the TCP port. */
	public void setPort(int newPort) { this.port = newPort; }
	/** Set the SSL port. */
	public void setSecurePort(int newSecurePort) { this.securePort = newSecurePort; }
	public void setXmlProtocolEnabled(boolean newXmlProtocolEnabled) { this.xmlProtocolEnabled = newXmlProtocolEnabled; }
	

	/**
	 * Builds one DiffContext around the callback and feeds it the five settings in a fixed order,
	 * with this object as the before value and after as the new one. componentUuid and the uuid
	 * are never compared, so changes to them produce no diff entries. after must not be null,
	 * since its getters are called directly.
	 */
	public void diff(final ServicesLayerDBO after, final DiffCallback cb) {
		
		final DiffContext diff = new DiffContext(cb);
		
		diff.diff("Host", this.getHost(), after.getHost());
		diff.diff("Port", this.getPort(), after.getPort());
		diff.diff("SecurePort", this.getSecurePort(), after.getSecurePort());
		diff.diff("JSON", this.isJsonProtocolEnabled(), after.isJsonProtocolEnabled());
		diff.diff("XML", this.isXmlProtocolEnabled(), after.isXmlProtocolEnabled());
	}
	
	@Override
	public String toString() {
		
		return (new StringBuilder(256))
			.append(TYPE_KEY)
			.append("[uuid=").append(this.getUuid())
			.append(",componentUuid=").append(this.getComponentUuid())
			.append(",host=").append(this.getHost())
			.append(",port=").append(this.getPort())
			.append(",securePort=").append(this.getSecurePort())
			.append(",jsonProtoEnabled=").append(this.isJsonProtocolEnabled())
			.append(",xmlProtoEnabled=").append(this.isXmlProtocolEnabled())
			.append(']')
			.toString();
	}

	/**
	 * Accessor for DB binding.
	 * @return an array of this object's values.
	 **/
	private Object[] toArrayV1() {
		// The slot order here is the order fromArrayV1 reads back: uuid, componentUuid, host,
		// port, securePort, JSON flag, XML flag. The ints and booleans are autoboxed. Adding a
		// column means changing both methods and the count passed to checkArray.
		final Object[] out = {
				this.getUuid(),
				this.getComponentUuid(),
				this.getHost(),
				this.getPort(),
				this.getSecurePort(),
				this.isJsonProtocolEnabled(),
				this.isXmlProtocolEnabled()
			};
		return out;
	}
	
	/**
	 * Mutator for DB binding.
	 * @param data result row as a DB backing array
	 * @return <code>this</code>, for chaining
	 */
	private ServicesLayerDBO fromArrayV1(final Object[] data) throws APIException {
		
		// 7 is the number of slots read below, indexes 0 through 6.
		checkArray(7, data);
				
		// Each field passes its current value as the fallback argument to TextUtils, so on a new
		// object the defaults, such as port 3966, are what is offered.
		this.setUuid(TextUtils.toString(data[0], this.getUuid()));					// uuid
		this.setComponentUuid(TextUtils.toString(data[1], this.getComponentUuid()));// componentid
		this.setHost(TextUtils.toString(data[2], this.getHost()));					// host
		this.setPort(TextUtils.toInt(data[3], this.getPort()));						// port
		this.setSecurePort(TextUtils.toInt(data[4], this.getSecurePort()));			// secureport
		this.setJsonProtocolEnabled(TextUtils.toBoolean(data[5], this.isJsonProtocolEnabled()));	// jsonprotocolenabled
		this.setXmlProtocolEnabled(TextUtils.toBoolean(data[6], this.isXmlProtocolEnabled()));		// xmlprotocolenabled

		return this;
	}
	
	@Override
	public Object[] toArray() { return this.toArrayV1(); }
	
	/**
	 * The version is ignored; every version gets the same seven-slot layout as toArray().
	 */
	@Override
	public Object[] toArray(final Version version) { return this.toArrayV1(); }
	
	@Override
	public ServicesLayerDBO fromArray(final Object[] data) throws APIException { return this.fromArrayV1(data); }

	/**
	 * Reads every version with the seven-slot V1 layout, matching toArray(Version).
	 */
	@Override
	public ServicesLayerDBO fromArray(final Object[] data, final Version version) throws APIException { return this.fromArrayV1(data); }
	
}
