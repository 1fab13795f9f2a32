/*
 * Models a selector: a named, levelled record that owns a list of SelectorPropertyDBO children and
 * carries snapshot bookkeeping (parent, snapshot, set, order within the set, default flag). The
 * selector's UUID is stamped into each child's selectorUuid when a child is added, when the list
 * is replaced and when the UUID itself changes, so children are kept pointing at their owner. Only
 * the scalar fields travel through the eight-slot v1 object array, and properties must be attached
 * separately. clone produces an unsaved copy with deep-copied properties and cleared snapshot
 * fields.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.Snapshottable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class SelectorDBO extends UUIDKeyedDBObject<SelectorDBO> implements Snapshottable, Cloneable, Diffable<SelectorDBO> {

	public static final String TYPE_KEY = "Selector"; //$NON-NLS-1$
	public static final String AUDIT_KEY_SELECTOR_UUID = "sxSelectorUuid"; //$NON-NLS-1$
	public static final String AUDIT_KEY_SELECTOR_NAME = "sxSelectorName"; //$NON-NLS-1$

	@Override
	public String	getTypeKey()						{ return "Selector"; } //$NON-NLS-1$

	// are we associated with a DB row yet? 
	@Override
	public boolean	isLive()							{ return !TextUtils.isEmpty( getUuid() ); }

	private String	name    = null;
	private int		level   = 0;
	/**
	 * This is an owned list. Outside code sees it only through the read-only view from
	 * getProperties and changes it through addProperty, removeProperty or setProperties.
	 */
	private List<SelectorPropertyDBO>	properties = new ArrayList<SelectorPropertyDBO>();
	
	private String	snapshotParentUuid = null; // UUID of parent snapshot from which these changes are copied
	/**
	 * Starts as a fixed non-null literal, whereas clone sets it to null.
	 */
	private String	snapshotUuid    = "!Snapshot"; // UUID of active snapshot //$NON-NLS-1$
	private String	snapshotSetUuid = null; // UUID of set to which this snapshot belongs
	private int		snapshotSetOrder = 0; // ordinal of this snapshot within set (0 if not part of a set)
	private boolean	isDefaultSnapshot = false; // is this the default snapshot in the set?

	//
	//  Getters
	//
	
	public String getName() {
		return this.name;
	}

	public int getLevel() {
		return this.level;
	}

	public List<SelectorPropertyDBO> getProperties() {
		// Collections.unmodifiableList returns a view, so callers see later additions and
		// removals, but any attempt to modify it throws UnsupportedOperationException.
		return Collections.unmodifiableList( this.properties );
	}

	public String getParentUuid() {
		return snapshotParentUuid;
	}
	
	public String getSnapshotUuid() {
		return snapshotUuid;
	}

	public int getSnapshotSetOrder() {
		return snapshotSetOrder;
	}
	
	public String getSnapshotSetUuid() {
		return snapshotSetUuid;
	}
	
	public boolean isDefaultSnapshot() {
		return this.isDefaultSnapshot;
	}
	
	//
	//  Setters
	//
	public void setDefaultSnapshot(boolean isDefault) {
		this.isDefaultSnapshot = isDefault;
	}
	
	public void setLevel( int newLevel ) {
		this.level = newLevel;
	}

	public void setName( String newName ) {
		this.name = newName;
	}
	
	@Override
	public void setUuid( String newUuid ) {
		// The base UUID is set first, and the new value is then copied into every owned property,
		// so children follow when this selector is later given its UUID.
		super.setUuid(newUuid);
		
		Collection<SelectorPropertyDBO> props = getProperties();
		if ( (null != props)	&&	(props.size() > 0)	) {
			for ( SelectorPropertyDBO prop : props ) {
				prop.setSelectorUuid(newUuid);
			}
		}
	}

	public void setParentUuid(String newParentUuid) {
		this.snapshotParentUuid = newParentUuid;
	}
	
	public void setProperties(Collection<SelectorPropertyDBO> newProperties ) {
		// Clearing first makes this a replacement, and a null argument simply leaves the list
		// empty. Each incoming property is stamped with the current UUID before it is added.
		this.properties.clear();
		if( newProperties != null ) {
			for( SelectorPropertyDBO prop : newProperties ) {
				prop.setSelectorUuid( getUuid() );
				this.properties.add( prop );
			}
		}
	}

	public void setSnapshotUuid(String newSnapshotUuid) {
		this.snapshotUuid = newSnapshotUuid;
	}

	public void setSnapshotSetUuid(String newSnapshotSetUuid) {
		this.snapshotSetUuid = newSnapshotSetUuid;
	}

	public void setSnapshotSetOrder(int newSnapshotSetOrder) {
		this.snapshotSetOrder = newSnapshotSetOrder;
	}

	public void addProperty( SelectorPropertyDBO prop ) {
		// Mutates the caller's object: its selectorUuid becomes this selector's UUID, which is
		// null while the selector is not yet live.
		prop.setSelectorUuid( getUuid() );
		this.properties.add( prop );
	}

	public boolean removeProperty( SelectorPropertyDBO property ) {
		// List.remove uses SelectorPropertyDBO.equals, so the first property that is equal by
		// value is removed, not only the identical instance. It returns false when none matches.
		return this.properties.remove(property);
	}

	public static void sanityCheckName( String selectorName ) throws APIException {
		if( TextUtils.isEmpty( selectorName ))
			throw APIException.invalid( TYPE_KEY, "Name" ); //$NON-NLS-1$
	}

	@Override
	public SelectorDBO clone() {
		SelectorDBO newSel = new SelectorDBO(); 
		
		// A null UUID leaves the copy not live, so it is treated as a new row. Because the copy
		// has no properties yet, the loop in setUuid has nothing to restamp.
		newSel.setUuid( null );
		
		// simple properties
		newSel.setLevel( getLevel() );
		newSel.setName( getName() );
		// The copy is never the default snapshot, and the snapshot fields below are cleared so
		// that it belongs to no snapshot set.
		newSel.setDefaultSnapshot( false );

		// snapshot-related properties
		newSel.setSnapshotUuid( null );
		newSel.setSnapshotSetUuid( null );
		newSel.setSnapshotSetOrder( 0 );
		newSel.setParentUuid( null );
		
		// We must clone the properties, then !
		if ( getProperties() != null ) {
			for ( SelectorPropertyDBO prop : getProperties() ) {
				// Each property is cloned rather than shared, and addProperty then overwrites the
				// clone's selectorUuid with the copy's null UUID.
				newSel.addProperty( prop.clone() );
			}
		}
		return newSel;
	}
	
	public void diff( SelectorDBO after, DiffCallback cb ) {
		DiffContext diff = new DiffContext(cb);

		// Only the name, compared token by token, and the level are diffed; the snapshot fields
		// and the properties are not compared here.
		diff.diffTokenized( "Name", getName(), after.getName() ); //$NON-NLS-1$
		diff.diff( "Level", getLevel(), after.getLevel() ); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		StringBuilder sb = (new StringBuilder(1024))
		.append( getClass().getSimpleName() )
		.append( "[uuid=" ).append( getUuid() ) //$NON-NLS-1$
		.append( ",name=" ).append( getName() ) //$NON-NLS-1$
		.append( ",level=" ).append( getLevel() ) //$NON-NLS-1$
		.append( ",snapshotUuid=" ).append( getSnapshotUuid() ) //$NON-NLS-1$
		.append( ",snapshotSetUuid=" ).append( getSnapshotSetUuid() ) //$NON-NLS-1$
		.append( ",snapshotSetOrder=" ).append( getSnapshotSetOrder() ) //$NON-NLS-1$
		.append( ",snapshotParentUuid=" ).append( getParentUuid() ) //$NON-NLS-1$
		.append( ",isDefaultSnapshot=" ).append( isDefaultSnapshot() ); //$NON-NLS-1$
		
		// Each property's own toString follows the scalar fields, separated by single spaces,
		// before the closing bracket.
		for ( SelectorPropertyDBO prop : properties ) {
			sb.append(' ').append(prop);
		}

		return sb.append( ']' ).toString();
	}

	//	OBJECT ARRAY MARSHALLING

	// v1 format

	private Object[] toArrayV1() {
		// The properties list has no slot, so a round trip through this array leaves the target's
		// properties as they were.
		return new Object[] {
				getUuid(),	// 0
				getName(), // 1
				getLevel(),	// 2
				getSnapshotUuid(), // 3
				getSnapshotSetUuid(), // 4
				getSnapshotSetOrder(), // 5
				getParentUuid(), // 6
				isDefaultSnapshot() // 7
		};
	}

	private SelectorDBO fromArrayV1( Object[] data ) throws APIException {
		checkArray( 8, data );

		// Going through the overridden setUuid also restamps any properties already attached with
		// the incoming UUID.
		setUuid( TextUtils.toString( data[0], getUuid() ));
		setName( TextUtils.toString( data[1], getName() ));
		setLevel( TextUtils.toInt( data[2], getLevel() ));
		setSnapshotUuid( TextUtils.toString( data[3], getSnapshotUuid() ));
		setSnapshotSetUuid( TextUtils.toString( data[4], getSnapshotSetUuid() ));
		setSnapshotSetOrder( TextUtils.toInt( data[5], getSnapshotSetOrder() ));
		setParentUuid( TextUtils.toString( data[6], getParentUuid() ));
		setDefaultSnapshot( TextUtils.toBoolean( data[7], isDefaultSnapshot() ));
		return this;
	}

	public Object[] toArray() {
		return toArrayV1();
	}

	/**
	 * As with the no-argument form, the version is ignored and the v1 layout is returned.
	 */
	public Object[] toArray(Version version) {
		return toArrayV1();
	}

	public SelectorDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1( data );
	}

	public SelectorDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1( data );
	}

}
