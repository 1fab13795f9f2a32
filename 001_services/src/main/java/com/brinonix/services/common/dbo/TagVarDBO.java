package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
    <p>
    <b>The representation of a Tag Variable--its name, value, Project, etc.</b>
    </p>
    
    <p>
    All data is publicly settable and gettable.
    </p>
*/
public final class TagVarDBO extends UUIDKeyedDBObject <TagVarDBO>implements Cloneable, Diffable <TagVarDBO> {
    // === CLASS CONSTANTS ===

    /**
        Audit-key used for Tag Variable UUIDs.
    */
    static public final String AUDIT_KEY_TAG_VAR_UUID = "sxTagVarUuid";

    /**
        Audit-key used for Tag Variable names.
    */
    static public final String AUDIT_KEY_TAG_VAR_NAME = "sxTagVarName";

    /**
        The unique type-key for this object.
    */
    static public final String TYPE_KEY = "TagVar";

    /**
        Class literal for this class.
    */
    static public final Class <TagVarDBO>CLASS = TagVarDBO.class;

    /**
        The characters not allowed in a Tag Variable name. The value is
        <code>}:=\0-\u001F</code>.
    */
    static public final String ILLEGAL_TAG_NAME_CHARS = "}:=\0-\u001F";
    // === INSTANCE DATA ===

    private String projectUuid = null, name = "";

    /**
     * The value starts at 1, so a new tag variable with no explicit value reads as 1, not 0.
     */
    private
    int
        sequence = 0,
        value    = 1,
        padding  = 0;

    /**
     * Auto-increment is off by default and is kept as is when data[6] is null or not a boolean.
     */
    private
    boolean
        autoInc  = false;

    // === OVERRIDES USING INHERITED IMPLEMENTATIONS ===

    /**
        TYPE-OVERRIDE
        
        @see AbstractDBO#getTypeKey()
    */
    public String getTypeKey( ) { return TYPE_KEY; }

    /**
        BOOLEAN-OVERRIDE
        
        @see AbstractDBO#isLive()
    */
    public boolean isLive( ) {
        // Liveness depends only on the UUID; having a project UUID or sequence does not make the
        // object live.
        return !TextUtils.isEmpty( getUuid() );
    }

    // === ACCESSORS AND MUTATORS ===

    /**
        Get the autoIncrement flag for this Tag Variable.
        
        @return true: autoIncrement, false: not autoIncrement
    */
    public boolean getAutoInc( ) { return autoInc; }

    /**
        Get the name of this Tag Variable.
        
        @return the name
    */
    public String getName( ) { return name; }

    /**
        Get the number of padding digits to use for this Tag Variable.
        
        @return the number of digits, or 0 for no padding
    */
    public int getPadding( ) { return padding; }

    /**
        Get the UUID of the Project owning this Tag Variable.
        
        @return the project UUID
    */
    public String getProjectUuid( ) { return projectUuid; }

    /**
        Get the sequence-number of this Tag Variable within its Project.
        
        @return the sequence number
    */
    public int getSequence( ) { return sequence; }

    /**
        Get the value of this Tag Variable.
        
        @return the value
    */
    public int getValue( ) { return value; }

    /**
        Set the autoIncrement flag for this Tag Variable.
        
        @param newAutoInc true: autoIncrement, false: not autoIncrement
    */
    public void setAutoInc( boolean newAutoInc ) { this.autoInc = newAutoInc; }

    /**
        Set the name of this Tag Variable.
        
        @param newName the name
    */
    public void setName( String newName ) { this.name = newName; }

    /**
        Set the number of padding digits to use for this Tag Variable.
        
        @param newPadding the number of digits, or 0 for no padding
    */
    public void setPadding( int newPadding ) { this.padding = newPadding; }

    /**
        Set the UUID of the Project owning this Tag Variable.
        
        @param newProjectUuid the project UUID
    */
    public void setProjectUuid( String newProjectUuid ) { this.projectUuid = newProjectUuid; }

    /**
        Set the sequence-number of this Tag Variable within its Project.
        
        @param newSequence the sequence number
    */
    public void setSequence( int newSequence ) { this.sequence = newSequence; }

    /**
        Set the value of this Tag Variable.

        @param newValue the value
    */
    public void setValue( int newValue ) { this.value = newValue; }

    /**
        Create a copy of this <code>TagVarDBO</code> without its UUID and Project UUID.
        
        @return The clone
    */
    public TagVarDBO clone( ) {
        // This clone builds a new instance instead of calling super.clone(), so the copy keeps
        // only the fields set below.
        final TagVarDBO 
            copy = new TagVarDBO();

        // The identity is cleared so the copy is not live and can be stored as a new record.
        copy.setUuid( null );
        // The owning project is cleared as well, so the caller must attach the copy to a project
        // before it is stored.
        copy.setProjectUuid( null );
        // The sequence is copied even though the identity is not, so the caller must resequence
        // the copy if it joins a project that already uses this number.
        copy.setSequence( getSequence() );

        copy.setName( getName() );
        copy.setValue( getValue() );
        copy.setPadding( getPadding() );
        copy.setAutoInc( getAutoInc() );

        return copy;
    }

    /**
        Generate Audit Events for any differences between two <code>TagVarDBO</code> objects.
        This method will generate events only for the features that differ.
        
        @param after The object after modification.
        @param cb The Audit Event callback.
    */
    public void diff( TagVarDBO after, DiffCallback cb ) {
        // The project and sequence are not compared, so moving or reordering a variable produces
        // no audit event.
        final DiffContext diff = new DiffContext( cb );

        diff.diff( "Name",          getName(),    after.getName()    );
        diff.diff( "Value",         getValue(),   after.getValue()   );
        diff.diff( "Padding",       getPadding(), after.getPadding() );
        diff.diff( "AutoIncrement", getAutoInc(), after.getAutoInc() );
    }

    /**
        Build a human-readable String representation of this instance whose content is suitable
        for trace messages and such.
        
        @return a compact representation of this Tag Variable in the format
            "TagVarDBO[uuid=<i>uuid</i>,projectUuid=<i>projectUuid</i>,sequence=<i>sequence</i>,
            name=<i>name</i>,<i>...</i>]".
    */
    public String toString( ) {
        // The ints and the boolean are written with StringBuilder's own formatting; a null name or
        // project UUID appears as the text null.
        return new StringBuilder( 128 )
        .append( getClass().getSimpleName() ).append( '[' )
        .append(  "uuid="       ).append( getUuid()       )
        .append( ",projectUuid=").append( getProjectUuid() )
        .append( ",sequence="   ).append( getSequence()   )
        .append( ",name="       ).append( getName()       )
        .append( ",value="      ).append( getValue()      )
        .append( ",padding="    ).append( getPadding()    )
        .append( ",autoinc="    ).append( getAutoInc()    )
        .append( ']'                                      )
        .toString( )
       ;
    }

    // === METHODS FOR CONVERSION TO/FROM ARRAY FORMAT ===

    /**
        PRIVATE: Array format version 1. A flat data-array representation of this Tag
        Variable.
        
        @return The array
    */
    private Object[] toArrayV1( ) {
        // Slot order: uuid, projectUuid, sequence, name, value, padding, autoInc. fromArrayV1 must
        // use the same indexes.
        return new Object[] {
            getUuid(), getProjectUuid(), getSequence(), getName(), getValue(),
            getPadding(), getAutoInc()
        };
    }

    /**
        PRIVATE: Array format version 1. Update this Tag Variable from a flat data-array
        representation of another Tag Variable.
        
        @param data The array
        @throws APIException if invalid array provided
        @return itself
    */
    private TagVarDBO fromArrayV1( final Object[] data )
        throws APIException
   {
        // Requires seven slots before any of them are read.
        checkArray( 7, data );

        // A null or unparsable slot keeps the current field; for example, a null data[4] leaves
        // value at its prior setting, which is 1 on a fresh instance.
        setUuid( TextUtils.toString( data[0], getUuid() ) );
        setProjectUuid( TextUtils.toString( data[1], getProjectUuid() ) );
        setSequence( TextUtils.toInt( data[2], getSequence() ) );
        setName( TextUtils.toString( data[3], getName() ) );
        setValue( TextUtils.toInt( data[4], getValue() ) );
        setPadding( TextUtils.toInt( data[5], getPadding() ) );
        setAutoInc( TextUtils.toBoolean( data[6], getAutoInc() ) );

        return this;
    }

    /**
        @return The array
    */
    public Object[] toArray( ) { return toArrayV1(); }

    /**
        @param version The array format version
        @return The array
    */
    public Object[] toArray( final Version version )
    {
        // Only one format exists, so the version is not consulted.
        return toArrayV1();
    }

    /**
        @param data The array
        @return itself
        @throws APIException If invalid array provided
    */
    public TagVarDBO fromArray( final Object[] data )
        throws APIException
    {
        return fromArrayV1( data );
    }

    /**
        @param data The array
        @param version The array format version
        @return itself
        @throws APIException If invalid array provided
    */
    public TagVarDBO fromArray( final Object[] data, final Version version )
        throws APIException
    {
        // The version is ignored; callers must send the seven-slot layout.
        return fromArrayV1( data );
    }
}
