package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

/**
    <p>
    <b>A JavaBean representing our picture of a TimeZone.</b>
    </p>
*/
public final class TimeZoneDBO extends UUIDKeyedDBObject <TimeZoneDBO> {
    // === CONSTANTS ===
    /*
        Placeholder values for the version 1 array format.
    */
    static private final Integer ZERO = 0,  MINUS_1 = -1;

    /**
        The unique type-key of this class of DBO.

        @see AbstractDBO#getTypeKey()
    */
    static public final String TYPE_KEY = "TimeZone";

    // === INSTANCE DATA ===

    private TimeZone tzone  = TimeZone.getTimeZone( "Etc/GMT" );
    /**
     * The locale is taken from the JVM default when the instance is built, so descriptions depend
     * on where the object was created.
     */
    private ULocale locale = ULocale.getDefault();

    // === OVERRIDES USING INHERITED IMPLEMENTATIONS ===

    /**
        Override
        
        @see AbstractDBO#getTypeKey()
    */
    public String getTypeKey( ) { return TYPE_KEY; }

    /**
        Override
        
        @see AbstractDBO#isLive()
    */
    public boolean isLive( ) {
        // getUuid is overridden to return the zone ID, so liveness means the zone has a non-empty
        // ID, not that a UUID was stored.
        return !TextUtils.isEmpty( getUuid() );
    }

    // === CONSTRUCTORS ===

    /**
        Create a <code>TimeZoneDBO</code> using the default locale.
    */
    public TimeZoneDBO( ) { }

    /**
        Create a <code>TimeZoneDBO</code> for the supplied TimeZone.
        
        @param tzone the zone
        @param localeId the ID of the locale to use in descriptions, etc.
    */
    public TimeZoneDBO( TimeZone tzone, String localeId ) {
        // The zone is stored as given, so a null zone makes getUuid and every derived getter fail.
        this.tzone = tzone;
        // localeId is passed straight to ULocale; how it handles a null or odd ID is up to that
        // class.
        locale = new ULocale( localeId );
    }

    /**
        Create a <code>TimeZoneDBO</code> for the supplied TimeZone.
        
        @param tzone the zone
        @param locale the locale to use in descriptions, etc.
    */
    public TimeZoneDBO( TimeZone tzone, ULocale locale ) {
        this.tzone = tzone;
        this.locale = locale;
    }

    // === ACCESSORS AND MUTATORS ===

    /**
        The unique, string-based identifier used for this TimeZone.
        
        @return the UUID
        
        @see TimeZone#getID()
    */
    public String getUuid( ) { return tzone.getID(); }

    /**
        Get the description of this time-zone.
        
        @return the description
    */
    public String getDescription( ) { return tzone.getDisplayName( locale ); }

    /**
        Get the ID of the locale this time-zone currently uses.
        
        @return the ID
    */
    public String getLocale( ) { return locale.getName(); }

    /**
        Get the daylight savings offset of this time-zone (a signed value, time-zone offset varies)
        
        @return the offset
        
        @see TimeZone#getDSTSavings()
    */
    public int getDstOffset( ) { return tzone.getDSTSavings(); }

    /**
        Get the GMT offset of this time-zone (a signed value, time-zone offset varies)
        
        @return the offset
        
        @see TimeZone#getOffset( long )
    */
    public int getGmtOffset( ) { return tzone.getOffset( System.currentTimeMillis() ); }

    /**
        Find out if the time-zone uses daylight time.
        
        @return true iff the zone uses daylight time
        
        @see TimeZone#useDaylightTime()
    */
    public boolean useDaylightTime( ) { return tzone.useDaylightTime(); }

    /**
        Set the ID of this zone--actually calls {@link TimeZone#getTimeZone( String )}.
        
        @param id the ID of the zone
    
        @see TimeZone#getID()
    */
    public void setUuid( String id ) {
        // This replaces the zone instead of storing a UUID; ICU's getTimeZone falls back to a
        // GMT-style zone for IDs it does not know, so a bad ID does not raise an error here.
        tzone  = TimeZone.getTimeZone( id );
    }

    /**
        Set the TimeZone of this TimeZoneDBO.
        
        @param tzone the TimeZone
    */
    public void setTimeZone( TimeZone tzone ) { this.tzone = tzone; }

    /**
        Set the locale for this zone.
        
        @param locale the locale-ID of this zone
    
        @see ULocale#ULocale( String )
    */
    public void setLocale( String locale ) { this.locale = new ULocale( locale ); }

    /**
        Set the locale for this zone.
        
        @param locale the locale of this zone
    */
    public void setLocale( ULocale locale ) { this.locale = locale; }

    /**
        Check a prospective Time Zone for validity.
    
        @throws APIException iff the zone is invalid.
    */
    static public void sanityCheck( final TimeZoneDBO prospect )
        throws APIException
    {
        // Because getUuid returns the zone ID, this rejects only a null prospect or a zone with an
        // empty ID.
        if ((prospect == null) || TextUtils.isEmpty( prospect.getUuid() )) throw APIException.invalid( TYPE_KEY, "Name" );
    }

    /**
        Generate a human-readable representation of this instance, suitable for debugging and tracing.
        
        @return a string in the format "TimeZone[uuid=<i>id</i>,desc=<i>description</i>,<i>...</i>]".
    */
    public String toString( ) {
        // The GMT offset depends on the current time, so output for a zone with daylight time
        // changes across transitions.
        return new StringBuilder( TYPE_KEY )
        .append( '[' )
        .append( "uuid=" ).append( getUuid() )
        .append( ",desc=" ).append( getDescription() )
        .append( ",locale=" ).append( getLocale() )
        .append( ",gmtOffset=" ).append( getGmtOffset() )
        .append( ",dstOffset=" ).append( getDstOffset() )
        .append( ",useDaylightTime=" ).append( useDaylightTime() )
        .append( ']' )
        .toString( )
       ;
    }

    // === METHODS FOR CONVERSION TO/FROM ARRAY FORMAT ===

    /**
        PRIVATE: Array format version 1. A flat data-array representation of this time zone's
        identifying information.
        
        @return The array
    */
    private Object[] toArrayV1( ) {
        // Slots 0, 1 and 11 carry the zone ID from getUuid(). Slots 2, 3 and 10 carry the other
        // zone data.
        return new Object[] {
            getUuid(),
            getUuid(),         // placeholder
            getDescription(),
            getGmtOffset(),
            ZERO,             // placeholder
            MINUS_1,          // placeholder
            MINUS_1,          // placeholder
            ZERO,             // placeholder
            MINUS_1,          // placeholder
            MINUS_1,          // placeholder
            getDstOffset(),
            getUuid(),        // placeholder
        };
    }

    /**
        PRIVATE: Array format version 1. Update this time zone from a flat data-array
        representation of another time zone. The locale is reset to the default locale.
        
        @param data The array
        @throws APIException if invalid array provided
        @return itself
    */
    private TimeZoneDBO fromArrayV1( final Object[] data )
        throws APIException
    {
        // Requires all twelve slots, though only data[1] is read.
        checkArray( 12, data );

        // The zone ID is taken from slot 1; the description and offsets in the array are ignored
        // because they come from the zone itself.
        setUuid( TextUtils.toString( data[1], getUuid() ) );
        // The V1 array has no locale, so the locale is reset to the JVM default, as the javadoc
        // states.
        setLocale( ULocale.getDefault().getName() );

        return this;
    }

    /**
        PRIVATE: Array format version 2. A flat data-array representation of this
        time zone's identifying information.
        
        @return The array
    */
    private Object[] toArrayV2( ) {
        // The locale and daylight flag are included so a V2 reader can rebuild the zone without a
        // default fallback.
        return new Object[] {
            getUuid(),
            getDescription(),
            getLocale(),
            getGmtOffset(),
            getDstOffset(),
            useDaylightTime()
        };
    }

    /**
        PRIVATE: Array format version 2. Update this time zone from a flat data-array
        representation of another time zone.
        
        @param data The array
        @throws APIException if invalid array provided
        @return itself
    */
    private TimeZoneDBO fromArrayV2( final Object[] data )
        throws APIException
    {
        // Only the ID in slot 0 and the locale in slot 2 are read; the offsets are derived from
        // the zone.
        checkArray( 6, data );

        setUuid( TextUtils.toString( data[0], getUuid() ) );
        // A null data[2] keeps the current locale; it is not reset to the default as in V1.
        setLocale( TextUtils.toString( data[2], getLocale() ) );

        return this;
    }

    /**
        @return The array
    */
    public Object[] toArray( ) { return toArrayV2(); }

    /**
        @param version The array format version
        @return The array
    */
    public Object[] toArray( final Version version )
        throws APIException
    {
        // Any version at or above V2 gets the six-slot layout, and older versions get the
        // twelve-slot one. A new Version constant must be declared after V2 to receive the V2
        // layout.
        if (version.ordinal() >= Version.V2.ordinal())
            return toArrayV2();
        else
            return toArrayV1();
    }

    /**
        @param data The array
        @return itself
        @throws APIException If invalid array provided
    */
    public TimeZoneDBO fromArray( final Object[] data )
        throws APIException
    {
        // Without a version, the input is assumed to be V2, so a twelve-slot V1 array fails the
        // six-slot check.
        return fromArrayV2( data );
    }

    /**
        @param data The array
        @param version The array format version
        @return itself
        @throws APIException If invalid array provided
    */
    public TimeZoneDBO fromArray( final Object[] data, final Version version )
        throws APIException
    {
        // The version must match the version used to build the array; reading a V1 array as V2
        // fails the length check.
        if (version.ordinal() >= Version.V2.ordinal())
            return fromArrayV2( data );
        else
            return fromArrayV1( data );
    }
}
