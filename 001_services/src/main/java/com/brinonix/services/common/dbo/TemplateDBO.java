package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
    <p>
    <b>A JavaBean representing a Template.</b>
    </p>
    
    <p>
    All data is publicly settable and gettable.
    </p>
*/
public final class TemplateDBO extends UUIDKeyedDBObject <TemplateDBO>implements Cloneable, Diffable <TemplateDBO> {
    // === CLASS CONSTANTS ===

    /**
        Audit key for template type.
    */
    static public final String AUDIT_KEY_TEMPLATE_TYPE = "sxTemplateType";

    /**
        The unique type-key of this class of DBO.

        @see AbstractDBO#getTypeKey()
    */
    static public final String TYPE_KEY = "Template";

    // === INSTANCE DATA ===

    private String projectUuid = null, stepUuid = null, type = "";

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
        // Liveness depends only on the UUID, not on the project or step.
        return !TextUtils.isEmpty( getUuid() );
    }

    // === ACCESSORS AND MUTATORS ===

    /**
        Get the Project-UUID of this template.
        
        @return the UUID
    */
    public String getProjectUuid( ) { return projectUuid; }

    /**
        Get the Step-UUID of this template.
        
        @return the UUID
    */
    public String getStepUuid( ) { return stepUuid; }

    /**
        Get the type of this template.
        
        @return the type-identifier
    */
    public String getType( ) { return type; }

    /**
        Set the Project-UUID of this template.
        
        @param newProjectUuid the UUID
    */
    public void setProjectUuid( String newProjectUuid ) { this.projectUuid = newProjectUuid; }

    /**
        Set the Step-UUID of this template.
        
        @param newStepUuid the UUID
    */
    public void setStepUuid( String newStepUuid ) { this.stepUuid = newStepUuid; }

    /**
        Set the type of this template.
        
        @param newType the type-identifier
    */
    public void setType( String newType ) { this.type = newType; }

    /**
        Create a copy of this <code>TemplateDBO</code> without its UUID.
        
        @return The clone
    */
    public TemplateDBO clone( ) {
        // The clone builds a fresh instance and copies only the fields set below.
        final TemplateDBO
            copy = new TemplateDBO();

        // The identity is cleared while the project and step links are kept, so the copy stays
        // attached to the same owners.
        copy.setUuid( null );
        copy.setProjectUuid( getProjectUuid() );
        copy.setStepUuid( getStepUuid() );
        copy.setType( getType() );

        return copy;
    }

    /**
        Generate Audit Events for any differences between two <code>TemplateDBO</code> objects. This
        method will generate events only for the features that differ.
        
        @param after The object as it occurs after modification.
        @param cb The Audit Event callback.
    */
    public void diff( TemplateDBO after, DiffCallback cb ) {
        // All three fields are compared as plain values, with no tokenizing.
        final DiffContext diff = new DiffContext( cb );

        // The project and step UUIDs may be null, as they are on a fresh instance, so DiffContext
        // must handle null on either side.
        diff.diff( "Project", getProjectUuid(), after.getProjectUuid() );
        diff.diff( "Step", getStepUuid(), after.getStepUuid() );
        diff.diff( "Type", getType(), after.getType() );
    }

    /**
        Build a human-readable String representation of this instance whose content is suitable
        for trace messages and such.
        
        @return a compact representation of this template, in the format
            "TemplateDBO[uuid=<i>uuid</i>,projectUuid=<i>projectUuid</i>,<i>...</i>]".
    */
    public String toString( ) {
        // A null project or step prints as the text null.
        return new StringBuilder( 128 )
        .append( getClass().getSimpleName() ).append( '[' )
        .append( "uuid=" ).append( getUuid() )
        .append( ",projectUuid=" ).append( getProjectUuid() )
        .append( ",stepUuid=" ).append( getStepUuid() )
        .append( ",type=" ).append( getType() )
        .append( ']' )
        .toString( )
       ;
    }

    // === METHODS FOR CONVERSION TO/FROM ARRAY FORMAT ===

    /**
        PRIVATE: Array format version 1. A flat data-array representation of this object's
        identifying information.
        
        @return The array
    */
    private Object[] toArrayV1( ) {
        // Slot order: uuid, projectUuid, stepUuid, type; fromArrayV1 must use the same order.
        return new Object[] {
            getUuid(), getProjectUuid(), getStepUuid(), getType()
        };
    }

    /**
        PRIVATE: Array format version 1. Update this object from a flat data-array
        representation of another instance.
        
        @param data The array
        @throws APIException if invalid array provided
        @return itself
    */
    private TemplateDBO fromArrayV1( final Object[] data )
        throws APIException
    {
        // Requires four slots before any of them are read.
        checkArray( 4, data );

        // Null slots keep the current value, so a null data[1] does not clear the project link.
        setUuid( TextUtils.toString( data[0], getUuid() ) );
        setProjectUuid( TextUtils.toString( data[1], getProjectUuid() ) );
        setStepUuid( TextUtils.toString( data[2], getStepUuid() ) );
        setType( TextUtils.toString( data[3], getType() ) );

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
    public TemplateDBO fromArray( final Object[] data )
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
    public TemplateDBO fromArray( final Object[] data, final Version version )
        throws APIException
    {
        // The version is ignored; callers must send the four-slot layout.
        return fromArrayV1( data );
    }
}
