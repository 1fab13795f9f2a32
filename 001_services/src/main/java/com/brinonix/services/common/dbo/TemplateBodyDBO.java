package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
    <p>
    <b>The representation of a template body: description, sender, subject, text and locale.</b>
    </p>
    
    <p>
    All data is publicly settable and gettable.
    </p>
*/
public final class TemplateBodyDBO extends UUIDKeyedDBObject <TemplateBodyDBO>implements Cloneable, Diffable <TemplateBodyDBO> {
    // === CLASS CONSTANTS ===

    /**
        The unique type-key for this object.
    */
    static public final String TYPE_KEY = "TemplateBody";

    // === INSTANCE DATA ===

    private String templateUuid = null, description = "", from = "", subject = "", bodyKey = "", bodyText = "", locale = "en_US";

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
        // Liveness depends only on the UUID; the master template UUID does not affect it.
        return !TextUtils.isEmpty( getUuid() );
    }

    // === ACCESSORS AND MUTATORS ===

    /**
        Get the key for the body-text of this template.
        
        @return the key
    */
    public String getBodyKey( ) { return bodyKey; }

    /**
        Get the body-text of this template.
        
        @return the text
    */
    public String getBodyText( ) { return bodyText; }

    /**
        Get the description of this template.
        
        @return the text
    */
    public String getDescription( ) { return description; }

    /**
        Get the 'from' feature of this template.
        
        @return text
    */
    public String getFrom( ) { return from; }

    /**
        Get the locale associated with this template.
        
        @return the locale-ID
    */
    public String getLocale( ) { return locale; }

    /**
        Get the subject-string of this template.
        
        @return the string
    */
    public String getSubject( ) { return subject; }

    /**
        Get the UUID of the master-template to which this template belongs.
        
        @return the UUID
    */
    public String getTemplateUuid( ) { return templateUuid; }

    /**
        Set the key for the body-text of this template.
        
        @param newKey the key
    */
    public void setBodyKey( String newKey ) { this.bodyKey = newKey; }

    /**
        Set the body-text of this template.
        
        @param newText the text
    */
    public void setBodyText( String newText ) { this.bodyText = newText; }

    /**
        Set the description of this template.
        
        @param newDesc the text
    */
    public void setDescription( String newDesc ) { this.description = newDesc; }

    /**
        Set the 'from' feature of this template.
        
        @param newFrom text
    */
    public void setFrom( String newFrom ) { this.from = newFrom; }

    /**
        Set the locale of this template.
        
        @param newLocale the locale-ID
    */
    public void setLocale( String newLocale ) { this.locale = newLocale; }

    /**
        Set the subject-string of this template.
        
        @param newSubject the string
    */
    public void setSubject( String newSubject ) { this.subject = newSubject; }

    /**
        Set the UUID of the master-template to which this template belongs.
        
        @param newTemplateUuid the UUID
    */
    public void setTemplateUuid( String newTemplateUuid ) { this.templateUuid = newTemplateUuid; }

    /**
        Create a copy of this <code>TemplateBodyDBO</code> without its UUID.
        
        @return The clone
    */
    public TemplateBodyDBO clone( ) {
        // The clone builds a fresh instance, so only the fields set below carry over.
        final TemplateBodyDBO
            copy = new TemplateBodyDBO();

        // The identity is cleared so the copy is stored as a new body, while the copy stays under
        // the same master template.
        copy.setUuid( null );
        // The master template is kept, unlike TagVarDBO which clears its owner, so the copy stays
        // attached to the same template.
        copy.setTemplateUuid( getTemplateUuid() );
        copy.setDescription( getDescription() );
        copy.setFrom( getFrom() );
        copy.setSubject( getSubject() );
        copy.setBodyText( getBodyText() );
        // The body key is not copied, so on the copy it stays empty.
        copy.setLocale( getLocale() );

        return copy;
    }

    /**
        Generate Audit Events for any differences between two <code>TemplateBodyDBO</code> objects.
        This method will generate events only for the features that differ.
        
        @param after The object as it occurs after modification.
        @param cb The Audit Event callback.
    */
    public void diff( TemplateBodyDBO after, DiffCallback cb ) {
        // Free-text fields use diffTokenized and short identifiers use plain diff.
        final DiffContext diff = new DiffContext( cb );

        diff.diffTokenized( "Description", getDescription(), after.getDescription() );
        diff.diffTokenized( "Subject", getSubject(), after.getSubject() );
        diff.diff( "From", getFrom(), after.getFrom() );
        diff.diff( "Locale", getLocale(), after.getLocale() );

        // The body text is compared only when both sides have it. If either side lacks it, the
        // body keys are compared, so a body that changes only while its text is unloaded shows up
        // as a key change.
        if (TextUtils.isEmpty( getBodyText() ) || TextUtils.isEmpty( after.getBodyText() ))
            diff.diff( "Body", getBodyKey(), after.getBodyKey() );
        else
            diff.diffTokenized( "Body", getBodyText(), after.getBodyText() );
    }

    /**
        Build a human-readable String representation of this instance whose content is suitable
        for trace messages and such.
        
        @return a compact representation of this template body, in the format
            "TemplateBodyDBO[uuid=<i>uuid</i>,templateUuid=<i>templateUuid</i>,<i>...</i>]".
    */
    public String toString( ) {
        // The full body text is included, so trace output can be large; 256 is only the starting
        // capacity.
        return new StringBuilder( 256 )
        .append( getClass().getSimpleName() ).append( '[' )
        .append(  "uuid="         ).append( getUuid()         )
        .append( ",templateUuid=" ).append( getTemplateUuid() )
        .append( ",desc="         ).append( getDescription()  )
        .append( ",from="         ).append( getFrom()         )
        .append( ",subject="      ).append( getSubject()      )
        .append( ",locale="       ).append( getLocale()       )
        .append( ",bodyText="     ).append( getBodyText()     )
        .append( ']'                                          )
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
        // The body key is not part of the array, so it is lost when the object passes through the
        // array format.
        return new Object[] {
            getUuid(), getTemplateUuid(),
            getDescription(), getFrom(), getSubject(),
            getBodyText(), getLocale()
        };
    }

    /**
        PRIVATE: Array format version 1. Update this object from a flat data-array
        representation of another instance.
        
        @param data The array
        @throws APIException if invalid array provided
        @return itself
    */
    private TemplateBodyDBO fromArrayV1( final Object[] data )
        throws APIException
    {
        // Requires seven slots, in the same order toArrayV1 writes them.
        checkArray( 7, data );

        // Null slots keep the current value; a fresh instance therefore keeps the locale en_US
        // when data[6] is null.
        setUuid( TextUtils.toString( data[0], getUuid() ) );
        setTemplateUuid( TextUtils.toString( data[1], getTemplateUuid() ) );
        setDescription( TextUtils.toString( data[2], getDescription() ) );
        setFrom( TextUtils.toString( data[3], getFrom() ) );
        setSubject( TextUtils.toString( data[4], getSubject() ) );
        setBodyText( TextUtils.toString( data[5], getBodyText() ) );
        setLocale( TextUtils.toString( data[6], getLocale() ) );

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
    public TemplateBodyDBO fromArray( final Object[] data )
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
    public TemplateBodyDBO fromArray( final Object[] data, final Version version )
        throws APIException
    {
        // The version is ignored; callers must send the seven-slot layout.
        return fromArrayV1( data );
    }
}
