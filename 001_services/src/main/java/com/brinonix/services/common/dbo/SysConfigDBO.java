package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
    <p>
    <b>A JavaBean representing a System Configuration parameter.</b>
    </p>

    <p>
    All data is publicly settable and gettable.
    </p>
    
    <p>
    Instances of this DBO can be created either within Java code or using the {@link
    #fromArray(Object[])} method, and these instances can be validated by calling the
    sanity-check methods, e.g. {@link #sanityCheckUuid(String)} and {@link #sanityCheckName(String)}.
    </p>

    <p>
    This DBO can be represented as an <code>Object[]</code>, called the "array format" of this DBO.
    </p>
    
    @see AbstractDBO
*/
public final class SysConfigDBO extends UUIDKeyedDBObject<SysConfigDBO> implements Diffable<SysConfigDBO>, Cloneable {

    // ==============================================================
    // Class Constants
    // ==============================================================
    
    /**
        The unique, string-based key corresponding to this class of DBO.

        @see AbstractDBO#getTypeKey()
    */
    public static final String TYPE_KEY = "SysConfig";

    // ==============================================================
    // Instance methods (Inherited APIs implemented)
    // ==============================================================

    /**
        TYPE-OVERRIDE

        @see AbstractDBO#getTypeKey()
    */
    public String getTypeKey() { return TYPE_KEY; }

    /**
        BOOLEAN-OVERRIDE

        @see AbstractDBO#isLive()
    */
    public boolean isLive() {
        // A DBO counts as live only once it carries a non-empty UUID; a fresh instance has none
        // until one is set or read in through fromArray.
        return !TextUtils.isEmpty( getUuid() );
    }

    // ==============================================================
    // Instance Data Initializations
    // ==============================================================

    private String
        name         = "",
        value        = "",
        defaultValue = "",
        title        = "",
        description  = "",
        dataType     = "",
        validate     = "";

    /**
     * New items are public unless cleared; fromArrayV1 keeps this default when data[3] is null or
     * cannot be read as a boolean.
     */
    private
    boolean
        isPublic    = true;

    // ==============================================================
    // Custom Public API
    // ==============================================================

    /**
        Get the data-type of the Config Item represented by this instance.
                
        @return the data-type
    */
    public String getDataType()     { return dataType;     }
    
    /**
        Get the default-value of the Config Item represented by this instance.
                
        @return the default-value
    */
    public String getDefaultValue() { return defaultValue; }

    /**
        Get the description of the Config Item represented by this instance.
                
        @return the description
    */
    public String getDescription()  { return description;  }

    /**
        Determine the visibility of the Config Item represented by this instance.
                
        @return value of public-flag
    */
    public boolean isPublic()       { return isPublic; }
    
    /**
        Get the name of the Config Item represented by this instance.
                
        @return the name
    */
    public String getName()         { return name;         }
    
    /**
        Get the title of the Config Item represented by this instance.
                
        @return the title
    */
    public String getTitle()        { return title;        }
    
    /**
        Get the value of the Config Item represented by this instance.
                
        @return the value
    */
    public String getValue()        { return value;        }

    /**
        Get the validate script of the Config Item represented by this instance.
                
        @return the validate script
    */
    public String getValidate()     { return validate;        }
    
    /**
        Set the data-type of the Config Item represented by this instance.
                
        @param newDataType the data-type
    */
    public void setDataType( String     newDataType )     { dataType = newDataType;         }
    
    /**
        Set the default-value of the Config Item represented by this instance.
                
        @param newDefaultValue the default-value
    */
    public void setDefaultValue( String newDefaultValue ) { defaultValue = newDefaultValue; }

    /**
        Set the description of the Config Item represented by this instance.
                
        @param newDescription the description
    */
    public void setDescription( String  newDescription )  { description = newDescription;   }

    /**
        Set the public-flag of the Config Item represented by this instance.
                
        @param isPublic the public flag
    */
    public void setPublic(boolean isPublic) {this.isPublic = isPublic;}

    
    /**
        Set the name of the Config Item represented by this instance.
                
        @param newName the name
    */
    public void setName( String newName )                 { name = newName; }
    
    /**
        Set the title of the Config Item represented by this instance.
                
        @param newTitle the title
    */
    public void setTitle( String newTitle )                 { title = newTitle; }
    
    /**
        Set the value of the Config Item represented by this instance.
                
        @param newValue the value
    */
    public void setValue( String newValue )               { value = newValue; }
    
    /**
        Set the validate script of the Config Item represented by this instance.
                
        @param validate the validate script
    */
    public void setValidate( String validate ) {
        // Like the other setters this stores the reference as given, so null is accepted here and
        // can later reach diff and toArray.
        this.validate = validate;   
    }
    
    /**
        Check a prospective System Configuration UUID for validity.
    
        @throws APIException iff the UUID is invalid.
    */
    static public void sanityCheckUuid( final String paramName )
        throws APIException
    {
        // Only emptiness is checked, so any non-empty string passes as a UUID; no format is
        // enforced.
        if ( TextUtils.isEmpty( paramName ) ) throw APIException.invalid( TYPE_KEY, "UUID" );
    }

    /**
        Check a prospective System Configuration name for validity.
    
        @throws APIException iff the name is invalid.
    */
    static public void sanityCheckName( final String paramName )
        throws APIException
    {
        // Only emptiness is checked; duplicate names are not detected at this level.
        if ( TextUtils.isEmpty( paramName ) ) throw APIException.invalid( TYPE_KEY, "Name" );
    }

    // ==============================================================
    // Overrides From Abstract Implementations
    // ==============================================================

    // Cloneable

    /**
        TYPE-OVERRIDE-COVARIANT from java.lang.Object with javadoc from {@link Cloneable}

        @see AbstractDBO#clone()
    */
    public SysConfigDBO clone() {
        // A shallow copy that keeps the UUID, unlike the clone of the other DBOs here, so the copy
        // is live and shares every String field with the source.
        try { return (SysConfigDBO) super.clone(); }
        catch (CloneNotSupportedException cnse) { throw new RuntimeException( cnse ); /* Can't be. */ }
    }

    // Diffable

    public void diff( SysConfigDBO after, DiffCallback cb ) {
        // One context per call; each diff call below reports a feature only when its before and
        // after values differ.
        final DiffContext
            diff = new DiffContext( cb );

        // The feature labels are the audit names for each field, so renaming a label changes what
        // audit consumers see.
        diff.diff( "Name"        , getName()        , after.getName()         );
        diff.diff( "Value"       , getValue()       , after.getValue()        );
        diff.diff( "Public"      , isPublic()      , after.isPublic()       );
        diff.diff( "DefaultValue", getDefaultValue(), after.getDefaultValue() );
        diff.diff( "Title"       , getTitle()       , after.getTitle()        );
        diff.diff( "Description" , getDescription() , after.getDescription()  );
        diff.diff( "DataType"    , getDataType()    , after.getDataType()     );
        diff.diff( "Validate"    , getValidate()    , after.getValidate()     );
    }

    /** 
        Build a human-readable String representation of this instance whose content is suitable
        for trace messages and such.
        
        @return a compact representation of this System Configuration in the format
            "SysConfigDBO[uuid=<i>uuid</i>,name=<i>name</i>,<i>...</i>]".
    */
    public String toString( ) {
        // The value and validate script are written out in full, so trace output grows with them;
        // 256 is only the starting capacity.
        return new StringBuilder( 256 )
        .append( getClass().getSimpleName() ).append( '[' )
        .append(  "uuid="         ).append( getUuid()         )
        .append( ",name="         ).append( getName()         )
        .append( ",value="        ).append( getValue()        )
        .append( ",public="       ).append( isPublic()        )
        .append( ",default="      ).append( getDefaultValue() )
        .append( ",title="        ).append( getTitle()        )
        .append( ",desc="         ).append( getDescription()  )
        .append( ",dataType="     ).append( getDataType()     )
        .append( ",validate="     ).append( getValidate()     )
        .append( ']'                                          )
        .toString( );
    }

    // ==============================================================
    // Methods for conversion to/from array formats
    // ==============================================================

    /**
        Array format version 1.
        
        @return the array representation
    */
    private Object[] toArrayV1( ) {
        // The slot order is the wire contract: uuid, name, value, public, default, title,
        // description, dataType, validate. fromArrayV1 reads back the same indexes, so both must
        // change together.
        return new Object[] {
                getUuid(), getName(), getValue(), isPublic(),
                getDefaultValue(), getTitle(), getDescription(),
                getDataType(), getValidate()
                };
    }

    /**
        Array format version 1.
        
        @param data Array representation to initialize from
        @return reference to itself
        @throws APIException If invalid array provided
    */
    private SysConfigDBO fromArrayV1( final Object[] data )
        throws APIException
    {
        // Requires nine slots before any of them are indexed.
        checkArray( 9, data );

        // Each slot falls back to the current field value, so a null or unreadable slot leaves
        // that field as it was instead of clearing it.
        setUuid( TextUtils.toString( data[0], getUuid() ) );
        setName( TextUtils.toString( data[1], getName() ) );
        setValue( TextUtils.toString( data[2], getValue() ) );
        setPublic( TextUtils.toBoolean( data[3], isPublic() ) );
        setDefaultValue( TextUtils.toString( data[4], getDefaultValue() ) );
        setTitle( TextUtils.toString( data[5], getTitle() ) );
        setDescription( TextUtils.toString( data[6], getDescription() ) );
        setDataType( TextUtils.toString( data[7], getDataType() ) );
        setValidate( TextUtils.toString( data[8], getValidate() ) );
        
        // Returns this so that calls can be chained, as in new SysConfigDBO().fromArray(data).
        return this;
    }

    /**
        Converts to an array representation reflecting current object state. Will always use
        the latest known array format.
        
        @return the array representation
    */
    public Object[] toArray( ) { return toArrayV1(); }
    
    /**
        Converts to an array representation reflecting current object state.
        
        @param version The array format to use in conversion
        @return the array representation
    */
    public Object[] toArray( final Version version )
    {
        // Only one format exists, so the requested version is not consulted.
        return toArrayV1();
    }

    /**
        Initializes current object from a given array. Will always use
        the latest known array format.
        
        @param data Array representation to initialize from (in latest format)
        @return reference to itself
        @throws APIException If invalid array provided
    */
    public SysConfigDBO fromArray( final Object[] data )
        throws APIException
    {
        // With a single format, both fromArray overloads behave the same way.
        return fromArrayV1( data );
    }

    /**
        Initializes current object from a given array.
        
        @param data Array representation to initialize from
        @param version The array format to use in conversion
        @return reference to itself
        @throws APIException If invalid array provided
    */
    public SysConfigDBO fromArray( final Object[] data, final Version version )
        throws APIException
    {
        // The version is ignored; every caller must send the nine-slot layout.
        return fromArrayV1( data );
    }
}
