/*
 * Client wrapper for a UI configuration record held in a UIConfigDBO: getters and setters act on
 * the local DBO only, and the server sees changes when create or update sends the whole DBO.
 * Lookups by UUID, by title or for all records each open a command on the connection, write the
 * key, call, and unpack "uiconfig.DBO" or "uiconfig.LIST" from the reply. create and update
 * replace the local DBO with the server's reply when one comes back, so new UIConfig(conn), then
 * setters, then create() leaves the object holding the returned record. delete works from a UUID
 * alone and leaves the local DBO untouched.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.UIConfigDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UIConfig {
    public static final Class<UIConfig> CLASS = UIConfig.class;
    
    private final APIClientConnection conn;    
    /**
     * Never null: the constructor replaces null with an empty DBO, and wrap only swaps in non-null
     * replies.
     */
    private UIConfigDBO uiConfig;

    public UIConfig(APIClientConnection conn) {
        this(conn, (UIConfigDBO)null);
    }
    
    /*package*/ UIConfig(APIClientConnection conn, UIConfigDBO uiConfig) {
        if(uiConfig == null)
            uiConfig = new UIConfigDBO();
        this.conn = conn;
        this.uiConfig = uiConfig;
    }

    public UIConfig create()  throws IOException, ServiceException {
        // Any exception from this check stops create before the request is opened.
        uiConfig.checkDead();
        conn.request(APIConstants.COMMAND_UICONFIG_ADD);
        conn.writeEntry("uiconfig.DBO", uiConfig);
        // If the reply has no DBO, the local values are kept and this is still returned.
        return wrap(readDBO(conn.call()));   
    }
    
    public static UIConfig findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UICONFIG_FIND_ID);
        // The UUID travels under the "uiconfig.id" key, the same key delete uses.
        conn.writeEntry("uiconfig.id", uuid);
        UIConfigDBO dbo = readDBO(conn.call()); 
        // No match yields null rather than an empty wrapper.
        return dbo != null ? new UIConfig(conn, dbo) : null;
    }

    public static UIConfig findByTitle(APIClientConnection conn, String title) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UICONFIG_FIND_TITLE);
        conn.writeEntry("uiconfig.title", title);
        UIConfigDBO dbo = readDBO(conn.call()); 
        // Returns a single record, or null when the reply has no DBO.
        return dbo != null ? new UIConfig(conn, dbo) : null;
    }

    public static List<UIConfig> findAll(APIClientConnection conn) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UICONFIG_FIND_ALL);
        // Returns null, not an empty list, when the reply carries no list, so callers must check
        // before iterating.
        return getList(conn, conn.call());
    }
    
    public UIConfig update() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UICONFIG_UPD);
        writeDBO();
        // The full local DBO is sent, and the reply replaces it through wrap.
        return wrap(readDBO(conn.call()));
    }
    
    /**
     * Works from the connection and id passed in, not from this object's fields; the local DBO is
     * not cleared afterwards.
     */
    public void delete(APIClientConnection conn, String uid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_UICONFIG_DELETE);
        conn.writeEntry("uiconfig.id", uid);
        conn.call();
    }

    private static UIConfigDBO readDBO(APIRequest resp) throws APIException {
        Object data[] = resp.getArray("uiconfig.DBO");
        return data == null ? null : new UIConfigDBO().fromArray(data);
    }
    
    private void writeDBO() throws IOException {
        // Writes the whole DBO under the key readDBO reads the reply from.
        conn.writeEntry("uiconfig.DBO", uiConfig);
    }

    public String getUuid() {
        return uiConfig.getUuid();
    }    
    
    public String getParentUuid() {
        return uiConfig.getParentUuid();
    } 
    
    public String getEntryPointUuid() {
        return uiConfig.getEntryPointUuid();
    }
    
    public String getClassname() {
        return uiConfig.getClassname();
    }
    
    public String getCss() {
        return uiConfig.getCss();
    }
    
    public String getTitle() {
        return uiConfig.getTitle();
    }
    
    public String getDescription() {
        return uiConfig.getDescription();
    }
    
    public boolean getIsEnabled() {
        return uiConfig.getIsEnabled();
    }
    
    public boolean getIsVisible() {
        return uiConfig.getIsVisible();
    }
    
    public String getDisplayType() {
        return uiConfig.getDisplayType();
    }
    
    public int getLevel() {
        return uiConfig.getLevel();
    }
    
    public int getSequence() {
        return uiConfig.getSequence();
    }
    
    public String getAction() {
        return uiConfig.getAction();
    }
    
    public String getDefaultAction() {
        return uiConfig.getDefaultAction();
    }
    
    public String getLink() {
        return uiConfig.getLink();
    }
    
    public boolean getUseWebRoot() {
        return uiConfig.getUseWebRoot();
    }
    
    public boolean getRootOnly() {
        return uiConfig.getRootOnly();
    }
    
    public boolean getRafwExt() {
        return uiConfig.getRafwExt();
    }

    public void setParentUuid(final String parentUuid) {
        uiConfig.setParentUuid(parentUuid);
    }

    public void setEntryPointUuid(final String entryPointUuid) {
        uiConfig.setEntryPointUuid(entryPointUuid);
    }

    public void setClassname(final String classname) {
        uiConfig.setClassname(classname);
    }

    public void setCss(final String css) {
        uiConfig.setCss(css);
    }

    public void setTitle(final String title) {
        uiConfig.setTitle(title);
    }

    public void setDescription(final String description) {
        uiConfig.setDescription(description);
    }

    public void setIsEnabled(final boolean isEnabled) {
        uiConfig.setIsEnabled(isEnabled);
    }

    public void setIsVisible(final boolean isVisible) {
        uiConfig.setIsVisible(isVisible);
    }

    public void setDisplayType(final String displayType) {
        uiConfig.setDisplayType(displayType);
    }

    public void setLevel(final int level) {
        uiConfig.setLevel(level);
    }

    public void setSequence(final int sequence) {
        uiConfig.setSequence(sequence);
    }

    public void setAction(final String action) {
        uiConfig.setAction(action);
    }

    public void setDefaultAction(final String defaultAction) {
        uiConfig.setDefaultAction(defaultAction);
    }

    public void setLink(final String link) {
        uiConfig.setLink(link);
    }

    public void setUseWebRoot(final boolean useWebRoot) {
        uiConfig.setUseWebRoot(useWebRoot);
    }

    public void setRootOnly(final boolean rootOnly) {
        uiConfig.setRootOnly(rootOnly);
    }
    
    public void setRafwExt(final boolean isRafwExt) {
        uiConfig.setRafwExt(isRafwExt);
    }

    @Override
    public String toString() {
        // Uses a fixed "UIConfig" prefix, where the other wrappers use the runtime class name.
        return "UIConfig[" + uiConfig.toString() + ']';
    }

    private static List<UIConfig> getList(APIClientConnection conn, APIRequest resp) throws APIException {    
        Object[] list = resp.getArray("uiconfig.LIST");
        // Returns null here, whereas TimeZone.getList and UIFilter.getList return an empty list.
        if(list == null) return null;
        
        List<UIConfig> allUIConfigs = new ArrayList<UIConfig>(list.length);
        for(Object thisConfig : list)
            allUIConfigs.add(new UIConfig(conn, new UIConfigDBO().fromArray((Object[])thisConfig)));        
        
        return allUIConfigs;
    }
    
    private UIConfig wrap(UIConfigDBO uiConfig) {
        // A null reply leaves the current DBO in place, so the object never loses its local
        // values.
        if(uiConfig != null) 
            this.uiConfig = uiConfig;
        return this;
    }
}
