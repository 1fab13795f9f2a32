/*
 * Holds one server's manifest: a server UUID plus a set of named properties kept in a name-sorted
 * map. Properties attached through addProperty or setProperties are stamped with the manifest's
 * current server UUID, so the UUID should be set before they are attached. A later UUID change
 * does not reach properties already held. Only the server UUID takes part in array marshaling, so
 * the properties are not carried in the array.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class ManifestDBO extends DBObject<ManifestDBO> {
	public static final String TYPE_KEY = "Manifest";
	
	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
	@Override
	public boolean isLive() {
		// Live once a non-empty server UUID has been set.
		return !TextUtils.isEmpty(getServerUuid());
	}
	
	private String serverUuid = null;
	
	/**
	 * Keyed by property name, so a second property with the same name replaces the first, and
	 * iteration runs in name order.
	 */
	private Map<String, ManifestPropertyDBO> properties = new TreeMap<String, ManifestPropertyDBO>();
	
	public String getServerUuid() {
		return serverUuid;
	}
	
	public Collection<ManifestPropertyDBO> getProperties() {
		// Read-only view backed by the map, so it reflects later adds and removes without being
		// re-fetched.
		return Collections.unmodifiableCollection(properties.values());
	}
	
	public void setServerUuid(final String newServerUuid) {
		serverUuid = newServerUuid;
	}
	
	public void setProperties(Collection<ManifestPropertyDBO> newProperties) {
		// Null counts as an empty collection, so the call leaves the manifest with no properties.
		newProperties = (newProperties == null) ? new ArrayList<ManifestPropertyDBO>() : newProperties;
		properties.clear();
		for (ManifestPropertyDBO prop : newProperties)
			addProperty(prop);
	}
	
	public void addProperty(final ManifestPropertyDBO newProperty) {
		newProperty.setServerUuid(getServerUuid());
		// Overwrites the server UUID on the incoming property, so a property taken from another
		// manifest is rebound to this one.
		properties.put(newProperty.getPropertyName(), newProperty);
	}

	public String getPropertyValue(String propertyName) {
		ManifestPropertyDBO prop = getProperty(propertyName);
		return (prop != null) ? prop.getPropertyValue() : null;
	}
	
	public ManifestPropertyDBO getProperty(String propertyName) {
		return properties.get(propertyName);
	}
	
	public ManifestPropertyDBO removeProperty(String propertyName) {
		return properties.remove(propertyName);
	}
	
	public static void sanityCheckServerUuid(String serverUuid) throws APIException {
		if (TextUtils.isEmpty(serverUuid))
			throw new APIException("Server", "UUID");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(1024).append(getClass().getSimpleName())
			.append("[serverUuid=").append(getServerUuid());
		
		for (ManifestPropertyDBO prop : properties.values())
			sb.append(' ').append(prop);
		
		return sb.append(']').toString();
	}
	
	private Object[] toArrayV1() {
		return new Object[] {
			getServerUuid()			// 0 serverUuid		string
		};
	}
	
	private ManifestDBO fromArrayV1(final Object[] data) throws APIException {
		checkArray(1, data);
		// The current server UUID is passed as the fallback argument for the single slot.
		setServerUuid(TextUtils.toString(data[0], getServerUuid()));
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
	public ManifestDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1(data);
	}

	@Override
	public ManifestDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1(data);
	}

}
