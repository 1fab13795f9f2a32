package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryOptionDBO;

/**
 * Wrapper class for BuildEnvironmentEntryOption objects.
 */
public final class BuildEnvironmentEntryOption {

    /**
     * Class token used by toString() to prefix the wrapped DBO's text with this wrapper's fully
     * qualified name.
     */
    public static final Class<BuildEnvironmentEntryOption> CLASS = BuildEnvironmentEntryOption.class;
    private BuildEnvironmentEntry parent;
    /**
     * Package-private so BuildEnvironmentEntry can wrap it. It is never null: it starts as an
     * empty DBO and wrap() ignores null.
     */
    BuildEnvironmentEntryOptionDBO option;

    /**
     * @param conn the connection to the server
     * @param parent the entry this option belongs to
     */
    public BuildEnvironmentEntryOption(APIClientConnection conn, BuildEnvironmentEntry parent) {
        option = new BuildEnvironmentEntryOptionDBO();
        this.conn = conn;
        this.parent = parent;
    }

    /**
     * Swaps in a DBO read from the server and returns this for chaining. Passing null keeps the
     * current DBO.
     */
    BuildEnvironmentEntryOption wrap(BuildEnvironmentEntryOptionDBO option) {
        if (option != null) {
            this.option = option;
        }
        return this;
    }

    /**
     * The UUID of the option object
     * 
     * @return the UUID of the option
     */
    public String getUuid() {
        return option.getUuid();
    }

    /**
     * The UUID of the build environment entry that this option is associated with. Returns null in case this is before any
     * <code>BuildEnvironmentEntry</code> has been saved to the database.
     * 
     * @return The UUID of the option's entry.
     */
    public String getBuildEnvEntryUuid() {
        // Per the doc, this stays null until the owning entry has been saved. Do not use it as a
        // key for unsaved entries.
        return option.getBuildEnvEntryUuid();
    }

    /**
     * The order of the option within the scope of the entry.
     * 
     * @return the sequence of the option
     */
    public int getSequence() {
        return option.getSequence();
    }

    /**
     * The name of the option
     * 
     * @return the name of the option
     */
    public String getName() {
        return option.getName();
    }

    /**
     * The value (if any) represented by this option
     * 
     * @return the value of this option, if it is defined
     */
    public String getValue() {
        return option.getValue();
    }

    /**
     * Get the object's parent.
     * 
     * @return The object's parent.
     */
    public BuildEnvironmentEntry getParent() {
        return parent;
    }

    /**
     * @return a formatted string containing the content put into this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(CLASS.getName());
        builder.append("[").append(option.toString()).append("]");

        return builder.toString();
    }

    private final APIClientConnection conn;
}
