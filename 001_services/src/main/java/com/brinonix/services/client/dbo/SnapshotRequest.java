package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;

import java.io.IOException;

/**
 * Snapshot request helper.
 * Used to configure a snapshot request.
 */
public final class SnapshotRequest {
    
    /**
     * These initialisers are overwritten at once by the constructor's setAll call, so the
     * constructor argument decides every starting value.
     */
    private boolean projectIncludeEnvironments = false ;
    private boolean projectIncludeSelectors = false ;
    private boolean projectCloneAdaptorLinks = false ;
    private boolean projectCloneRegisters = false ;
    private boolean projectCloneTemplates = false ;
    private boolean projectCloneTagVarValues = false;
    private boolean projectIncludeChains = false ;
    private boolean projectIncludeInlines = false ;
    private boolean environmentFollowIncludes = false ;    
    private boolean selectorFollowIncludes = false ;

    /**
     * Creates a new instance preset to the given initial state.
     * 
     * @param initialState the initial state
     */
    public SnapshotRequest( boolean initialState ) {
        // All ten flags start with the same value; use the individual setters afterwards for a
        // mixed configuration.
        setAll(initialState);
    }

    /**
     * Set all options (on)
     */
    public void setAllFlags() {
        // Turns on all ten flags, the two follow-includes flags as well as the project ones.
        setAll(true);
    }

    /**
     * Clear all options (off)
     */
    public void clearAllFlags() {
        // Turns off all ten flags, including the two follow-includes flags.
        setAll(false);
    }
    
    /*
     * Property accessors
     */

    /**
     * Returns true if environments should follow includes in a snapshot.
     * 
     * @return includes flag value
     */
    public boolean shouldEnvironmentsFollowIncludes() {
        return environmentFollowIncludes;
    }

    /**
     * Returns true if project adaptor links should be cloned in a snapshot.
     * 
     * @return clone flag value
     */
    public boolean shouldProjectsCloneAdaptorLinks() {
        return projectCloneAdaptorLinks;
    }

    /**
     * Returns true if project registers should be cloned in a snapshot.
     * 
     * @return clone register flag value
     */
    public boolean shouldProjectsCloneRegisters() {
        return projectCloneRegisters;
    }

    /**
     * Returns true if tag-variable values should be cloned in a snapshot.
     * 
     * @return clone tag-variable values flag value
     */
    public boolean shouldProjectsCloneTagVarValues() {
        return projectCloneTagVarValues;
    }

    /**
     * Returns true if input template files should be cloned in a snapshot.
     * 
     * @return clone templates flag value
     */
    public boolean shouldProjectsCloneTemplates() {
        return projectCloneTemplates;
    }

    /**
     * Returns true if chains should be included in a snapshot.
     * 
     * @return include chains flag value
     */
    public boolean shouldProjectsIncludeChains() {
        return projectIncludeChains;
    }

    /**
     * Returns true if environments should be included in a snapshot.
     * 
     * @return include flag value
     */
    public boolean shouldProjectsIncludeEnvironments() {
        return projectIncludeEnvironments;
    }

    /**
     * Returns true if inlines should be included in a snapshot.
     * 
     * @return include inlines flag value
     */
    public boolean shouldProjectsIncludeInlines() {
        return projectIncludeInlines;
    }

    /**
     * Returns true if selectors should be included in a snapshot.
     * 
     * @return include selectors flag value
     */
    public boolean shouldProjectsIncludeSelectors() {
        return projectIncludeSelectors;
    }

    /**
     * Returns true if selectors should follow includes in a snapshot.
     * 
     * @return follow includes flag value
     */
    public boolean shouldSelectorsFollowIncludes() {
        return selectorFollowIncludes;
    }

    /**
     * Sets whether environments should follow includes in a snapshot.
     * 
     * @param newFlag the new follow include flag
     */
    public void setEnvironmentsFollowIncludes( boolean newFlag ) {
        // Each setter changes one flag only; the value is sent at the next writeToRequest.
        environmentFollowIncludes = newFlag;
    }

    /**
     * Sets whether project adaptor links should be cloned in a snapshot.
     * 
     * @param newFlag the new clone flag
     */
    public void setProjectsCloneAdaptorLinks( boolean newFlag ) {
        projectCloneAdaptorLinks = newFlag;
    }

    /**
     * Sets whether project registers should be cloned in a snapshot.
     * 
     * @param newFlag the new clone register flag
     */
    public void setProjectsCloneRegisters( boolean newFlag ) {
        projectCloneRegisters = newFlag;
    }

    /**
     * Sets whether tag-variable values should be cloned in a snapshot.
     * 
     * @param newFlag the new clone tag-variable values flag
     */
    public void setProjectsCloneTagVarValues( boolean newFlag ) {
        projectCloneTagVarValues = newFlag;
    }

    /**
     * Sets whether input templates should be cloned in a snapshot.
     * 
     * @param newFlag the new clone templates flag
     */
    public void setProjectsCloneTemplates( boolean newFlag ) {
        projectCloneTemplates = newFlag;
    }

    /**
     * Sets whether chains should be included in a snapshot.
     * 
     * @param newFlag the new include-chains flag
     */
    public void setProjectsIncludeChains( boolean newFlag ) {
        projectIncludeChains = newFlag;
    }

    /**
     * Sets whether environments should be included in a snapshot.
     * 
     * @param newFlag the new include flag
     */
    public void setProjectsIncludeEnvironments( boolean newFlag ) {
        projectIncludeEnvironments = newFlag;
    }

    /**
     * Sets whether inlines should be included in a snapshot.
     * 
     * @param newFlag the new include-inlines flag
     */
    public void setProjectsIncludeInlines( boolean newFlag ) {
        projectIncludeInlines = newFlag;
    }

    /**
     * Sets whether selectors should be included in a snapshot.
     * 
     * @param newFlag the new include-selectors flag
     */
    public void setProjectsIncludeSelectors( boolean newFlag ) {
        projectIncludeSelectors = newFlag;
    }

    /**
     * Sets whether selectors should follow includes in a snapshot.
     * 
     * @param newFlag the new follow include flag
     */
    public void setSelectorsFollowIncludes( boolean newFlag ) {
        selectorFollowIncludes = newFlag;
    }

    /**
     * Writes data to a given APIClientConnection.
     * 
     * @param conn APIClientConnection to receive data.
     * @throws IOException on I/O access error.
     */
    void writeToRequest( APIClientConnection conn ) throws IOException {
        // Rejects a null connection before any entry is written, so no request is left partly
        // filled.
        if (conn == null)
            throw new IllegalArgumentException("Null APIClientConnection provided");

        // This writes entries only and neither opens nor sends a request, so the caller does both
        // around it. Every flag is written, false included, so the server always receives all ten
        // keys.
        conn.writeEntry("snapshot.clone.adaptor.links", 
                         shouldProjectsCloneAdaptorLinks());
        conn.writeEntry("snapshot.clone.registers", 
                         shouldProjectsCloneRegisters());
        conn.writeEntry("snapshot.clone.tag.var.values", 
                         shouldProjectsCloneTagVarValues());
        conn.writeEntry("snapshot.clone.templates", 
                         shouldProjectsCloneTemplates());
        conn.writeEntry("snapshot.include.chains", 
                         shouldProjectsIncludeChains());
        conn.writeEntry("snapshot.include.environments", 
                         shouldProjectsIncludeEnvironments());
        conn.writeEntry("snapshot.include.inlines", 
                         shouldProjectsIncludeInlines());
        conn.writeEntry("snapshot.include.selectors", 
                         shouldProjectsIncludeSelectors());
        // The two follow-includes keys use short "env" and "sel" prefixes unlike the field names;
        // these strings are the names sent over the connection, so keep them as they are.
        conn.writeEntry("snapshot.env.follow.includes", 
                         shouldEnvironmentsFollowIncludes());
        conn.writeEntry("snapshot.sel.follow.includes", 
                         shouldSelectorsFollowIncludes());
    }

    /*
     * Internal utility methods
     */

    /**
     * Sets all flags to the given state.
     * 
     * @param val flag value to set
     */
    private void setAll( boolean val ) {
        // Must list every flag field; a flag missing here would keep its own default through the
        // constructor, setAllFlags and clearAllFlags.
        projectCloneAdaptorLinks = val;
        projectCloneRegisters = val;
        projectCloneTagVarValues = val;
        projectCloneTemplates = val;
        projectIncludeChains = val;
        projectIncludeEnvironments = val;
        projectIncludeInlines = val;
        projectIncludeSelectors = val;
        environmentFollowIncludes = val;
        selectorFollowIncludes = val;
    }
}
