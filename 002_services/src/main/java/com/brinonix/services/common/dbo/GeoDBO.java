/*
 * Holds the connection settings for one geo's database: location, host, database type, port,
 * credentials, database name, an active flag and a failover value, keyed by the inherited geoId.
 * toArray and fromArray share one ten-slot order, and the versioned forms delegate to them. The
 * object counts as live once geoId is set. toString shortens the class name and masks the
 * password.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

public class GeoDBO extends GeoAwareDBObject {

	public static final String TYPE_KEY = "Geo";

	@Override public String getTypeKey() {
		return TYPE_KEY;
	}

	/**
	 * Any non-null geoId counts as live, even an empty string.
	 */
	@Override public boolean isLive() {
		return geoId != null;
	}

	/**
	 * Every setting starts out null; port is kept as text rather than as a number.
	 */
	private String location = null;
	private String hostname = null;
	private String databaseType = null;
	private String port = null;
	private String username = null;
	private String password = null;
	private String databaseName = null;
	private boolean active = false;
	private String failover = null;

	public boolean getActive() {
		return active;
	}

	public String getDatabaseName() {
		return this.databaseName;
	}

	public String getDatabaseType() {
		return this.databaseType;
	}

	public String getFailover() {
		return this.failover;
	}

	public String getHostname() {
		return this.hostname;
	}

	public String getLocation() {
		return this.location;
	}

	public String getPassword() {
		return this.password;
	}

	public String getPort() {
		return this.port;
	}

	public String getUsername() {
		return this.username;
	}

	public void setActive(boolean newActive){
		active = newActive;
	}

	public void setDatabaseName(String newDatabaseName){
		databaseName = newDatabaseName;
	}

	public void setDatabaseType(String newDatabaseType){
		databaseType = newDatabaseType;
	}

	public void setFailover(String newFailover){
		failover = newFailover;
	}

	public void setHostname(String newHostname){
		hostname = newHostname;
	}

	public void setLocation(String newLocation) {
		location = newLocation;
	}

	public void setPassword(String newPassword){
		password = newPassword;
	}

	public void setPort(String newPort){
		port = newPort;
	}

	public void setUsername(String newUsername){
		username = newUsername;
	}

	@Override public String toString() {
		String name = getClass().getName();
		// Keeps only the simple class name, so com.brinonix.services.common.dbo.GeoDBO becomes
		// GeoDBO.
		name = name.substring(name.lastIndexOf('.') + 1);
		// The password is shown as **** when set and as null when unset, so the text reveals only
		// whether a password exists.
		return new StringBuilder(name).append('[')
				.append("geoId=" + getGeoId() + ", ")
				.append("location=" + getLocation() + ", ")
				.append("hostname=" + getHostname() + ", ")
				.append("databaseType=" + getDatabaseType() + ", ")
				.append("port=" + getPort() + ", ")
				.append("username=" + getUsername() + ", ")
				.append("password=" + (getPassword() == null ? null : "****") + ", ")
				.append("databaseName=" + getDatabaseName() + ", ")
				.append("active=" + getActive() + ", ")
				.append("failover=" + getFailover() + ']')
				.toString();
	}

	/**
	 * Slot order is geoId, location, hostname, databaseType, port, username, password,
	 * databaseName, active, failover; unlike toString, this includes the password as stored.
	 */
	@Override public Object[] toArray() {
		return new Object[]{
				getGeoId(),
				getLocation(),
				getHostname(),
				getDatabaseType(),
				getPort(),
				getUsername(),
				getPassword(),
				getDatabaseName(),
				getActive(),
				getFailover()
		};
	}

	@Override public GeoDBO fromArray(final Object[] data) throws APIException {
		// Needs ten slots and reads them in the toArray order, passing each field's current value
		// as the converter's fallback; active is converted as a boolean and every other slot as
		// text.
		checkArray(10, data);
		setGeoId(TextUtils.toString(data[0], getGeoId()));
		setLocation(TextUtils.toString(data[1], getLocation()));
		setHostname(TextUtils.toString(data[2], getHostname()));
		setDatabaseType(TextUtils.toString(data[3], getDatabaseType()));
		setPort(TextUtils.toString(data[4], getPort()));
		setUsername(TextUtils.toString(data[5], getUsername()));
		setPassword(TextUtils.toString(data[6], getPassword()));
		setDatabaseName(TextUtils.toString(data[7], getDatabaseName()));
		setActive(TextUtils.toBoolean(data[8], getActive()));
		setFailover(TextUtils.toString(data[9], getFailover()));
		return this;
	}

	/** Every version uses the one layout above. */
	@Override public Object[] toArray(Version version) {
		return toArray();
	}

	@Override public GeoDBO fromArray(final Object[] data, Version version) throws APIException {
		// The version is ignored here as well, matching toArray(Version).
		return fromArray(data);
	}
}
