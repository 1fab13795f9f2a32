/*
 * Represents one condition inside a selector: a property name, a value, a comparison Operator and
 * a required flag. It is linked to its owning selector by selectorUuid and, optionally, to another
 * selector by includedSelectorUuid. Operator maps each constant to a short code; fromDB decodes
 * codes, and fromObject hands conversion to TextUtils. equals compares by field values, which is
 * how SelectorDBO.removeProperty finds a match. clone, diff, toString and the seven-slot v1 object
 * array cover the same fields.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class SelectorPropertyDBO extends UUIDKeyedDBObject<SelectorPropertyDBO> implements Cloneable, Diffable<SelectorPropertyDBO> {

	public static final String TYPE_KEY = "SelectorProperty"; //$NON-NLS-1$
	public static final String AUDIT_KEY_SELECTOR_PROPERTY_UUID = "sxSelectorPropertyUuid"; //$NON-NLS-1$
	public static final String AUDIT_KEY_SELECTOR_PROPERTY_NAME = "sxSelectorPropertyName"; //$NON-NLS-1$

	@Override
	public String	getTypeKey()						{ return "SelectorProperty"; } //$NON-NLS-1$

	// are we associated with a DB row yet? 
	@Override
	public boolean	isLive()							{ return !TextUtils.isEmpty( getUuid() ); }

	public enum Operator {
		/**
		 * Each constant carries the code string that fromDB matches against.
		 */
		EQ("=="), //$NON-NLS-1$
		NE("!="), //$NON-NLS-1$
		GT(">"), //$NON-NLS-1$
		GE(">="), //$NON-NLS-1$
		LT("<"), //$NON-NLS-1$
		LE("<="), //$NON-NLS-1$
		CONTAINS("><");  //$NON-NLS-1$

		public static final Class<Operator>		CLASS = Operator.class;

		public final String			code;

		private Operator( String _code ) {
			code = _code;
		}

		/**
		 * Scans the codes in order. Any unmatched string falls back to EQ rather than failing, and
		 * so does null, because equals(null) is false.
		 */
		public static Operator fromDB( String s ) {
			for( Operator oper : values() ) {
				if( oper.code.equals( s ) )
					return oper;
			}

			return EQ;
		}

		public static Operator fromObject(Object o)  throws APIException {
			return TextUtils.toEnum(CLASS, o);
		}
	}

	private String		selectorUuid		= null;
	private String		propertyName		= null;
	private String		propertyValue		= null;
	/**
	 * Starts null. setOperator refuses null, so once an operator is set it can be replaced but not
	 * cleared.
	 */
	private Operator	operator			= null;
	private boolean		required			= true;
	private String		includedSelectorUuid= null;

	//	Getters
	
	public String getIncludedSelectorUuid () {
		return includedSelectorUuid;
	}

	public Operator getOperator() {
		return this.operator;
	}

	public String getPropertyName() {
		return this.propertyName;
	}

	public String getPropertyValue() {
		return this.propertyValue;
	}

	public boolean getRequired() {
		return required;
	}

	public String getSelectorUuid() {
		return this.selectorUuid;
	}

	//  Setters
	
	public void setIncludedSelectorUuid( String newIncludedSelectorUuid ) {
		this.includedSelectorUuid = newIncludedSelectorUuid;
	}
	
	public void setOperator( Operator newOperator ) {
		// A null argument is ignored and the current operator is kept.
		if( newOperator != null )
			this.operator = newOperator;
	}

	public void setPropertyName( String newPropertyName ) {
		this.propertyName = newPropertyName;
	}

	public void setPropertyValue( String newPropertyValue ) {
		this.propertyValue = newPropertyValue;
	}

	public void setRequired( boolean newRequired ) {
		this.required = newRequired;
	}

	public void setSelectorUuid( String newSelectorUuid ) {
		this.selectorUuid = newSelectorUuid;
	}

	/**
	 * Reports the owning type as Selector rather than this class's TYPE_KEY, because the value
	 * checked is the parent selector's UUID.
	 */
	public static void sanityCheckSelectorUuid( String thisSelectorUuid ) throws APIException {
		if( TextUtils.isEmpty( thisSelectorUuid ))
			throw APIException.invalid( "Selector", "UUID" ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void sanityCheckPropertyName( String propertyName ) throws APIException {
		if( TextUtils.isEmpty( propertyName ))
			throw APIException.invalid( TYPE_KEY, "Name" ); //$NON-NLS-1$
	}

	private static final boolean same( String a, String b ) {
		// Null-safe equality: two nulls count as equal, while a null and a non-null do not.
		return a != null ? a.equals( b ) : ( b == null ? true : false );
	}

	@Override
	public boolean equals( Object o ) {
		if( ! ( o instanceof SelectorPropertyDBO ) )
			return false;

		// If the inherited equality already holds, the objects are equal. Otherwise they are still
		// equal when operator, required, name, value and selectorUuid all match, whatever their
		// UUIDs; includedSelectorUuid takes no part.
		if( super.equals( o ) )
			return true;

		SelectorPropertyDBO otherProp = (SelectorPropertyDBO)o;

		return this.operator == otherProp.getOperator()
		&& this.required == otherProp.getRequired()
		&& same( this.propertyName, otherProp.getPropertyName() )
		&& same( this.propertyValue, otherProp.getPropertyValue() )
		&& same( this.selectorUuid, otherProp.getSelectorUuid() );

	}
	
	@Override
	public SelectorPropertyDBO clone() {
		SelectorPropertyDBO newProp = new SelectorPropertyDBO();
		
		// The copy has no UUID and so is not live, but every other field is copied, including
		// selectorUuid.
		newProp.setUuid( null );
		
		newProp.setOperator( getOperator() );
		newProp.setPropertyName( getPropertyName() );
		newProp.setPropertyValue( getPropertyValue() );
		newProp.setRequired( getRequired() );
		newProp.setSelectorUuid( getSelectorUuid() );
		newProp.setIncludedSelectorUuid( getIncludedSelectorUuid() );
		
		return newProp;
	}
	
	public void diff( SelectorPropertyDBO after, DiffCallback cb ) {
		DiffContext diff = new DiffContext(cb);

		// The name is compared whole and the value token by token; selectorUuid is not diffed.
		diff.diff( "Name", getPropertyName(), after.getPropertyName() ); //$NON-NLS-1$
		diff.diffTokenized( "Value", getPropertyValue(), after.getPropertyValue() ); //$NON-NLS-1$
		diff.diff( "Operator", getOperator(), after.getOperator() ); //$NON-NLS-1$
		diff.diff( "Required", getRequired(), after.getRequired() ); //$NON-NLS-1$
		diff.diff( "IncludedSelector", getIncludedSelectorUuid(), after.getIncludedSelectorUuid() ); //$NON-NLS-1$
		
		return;
	}

	//	STRING
	@Override
	public String toString() {
		return (new StringBuilder(256))
		.append( getClass().getSimpleName() )
		.append( "[uuid=" ).append( getUuid() ) //$NON-NLS-1$
		.append( ",selectorUuid=" ).append( getSelectorUuid() ) //$NON-NLS-1$
		.append( ",propertyName=" ).append( getPropertyName() ) //$NON-NLS-1$
		.append( ",propertyValue=" ).append( getPropertyValue() ) //$NON-NLS-1$
		.append( ",operator=" ).append( getOperator() ) //$NON-NLS-1$
		.append( ",required=" ).append( getRequired() ) //$NON-NLS-1$
		.append( ",includedSelectorUuid=" ).append( getIncludedSelectorUuid() ) //$NON-NLS-1$
		.append(']').toString();
	}


	//	OBJECT ARRAY MARSHALLING

	// v1 format

	private Object[] toArrayV1() {
		// Slots 0 to 6 hold the uuid, the selector UUID, the name, the value, the operator as the
		// enum constant itself, required, and the included selector UUID.
		return new Object[] {
				getUuid(),
				getSelectorUuid(),
				getPropertyName(),
				getPropertyValue(),
				getOperator(),
				getRequired(),
				getIncludedSelectorUuid()
		};
	}

	private SelectorPropertyDBO fromArrayV1( Object[] data ) throws APIException {
		// Seven matches the slot count of toArrayV1.
		checkArray( 7, data );

		setUuid( TextUtils.toString( data[0], getUuid() ));
		setSelectorUuid( TextUtils.toString( data[1], getSelectorUuid() ));
		setPropertyName( TextUtils.toString( data[2], getPropertyName() ));
		setPropertyValue( TextUtils.toString( data[3], getPropertyValue() ));
		// Unlike the other slots, the operator gets no current-value fallback. If the conversion
		// yields null, setOperator keeps the existing operator.
		setOperator( Operator.fromObject( data[4] ) );
		setRequired( TextUtils.toBoolean( data[5], getRequired() ) );
		setIncludedSelectorUuid( TextUtils.toString( data[6], getIncludedSelectorUuid() ));

		return this;
	}

	public Object[] toArray() {
		return toArrayV1();
	}

	public Object[] toArray(Version version) {
		return toArrayV1();
	}

	public SelectorPropertyDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1( data );
	}

	public SelectorPropertyDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1( data );
	}

}
