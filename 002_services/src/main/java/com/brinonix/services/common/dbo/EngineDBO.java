package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * Java representation of BrinoNix data that corresponds to a single engine instance.
 */
public class EngineDBO extends DBObject {

    /** The BrinoNix Engine type key. */
    public static final String TYPE_KEY = "Engine";

    /** The flag code that signals a resumable Engine. */
    public static final char FLAG_RESUME = 'R';

    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#getTypeKey()
     */
    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#isLive()
     */
    @Override
    public boolean isLive() {
        // An engine counts as live once it holds a non-empty engine ID; a fresh instance starts
        // with "" and is therefore not live.
        return !TextUtils.isEmpty(engineId);
    }

    /**
     * Fields start as "", a blank char or 0 rather than null, so the getters and toString return a
     * value before anything is set.
     */
    private String engineId = "";
    private String version = "";
    private char alive = ' ';
    private int uptime = 0;
    private char master = ' ';
    private int tick = 0;
    private char license = ' ';
    private char reqMaster = ' ';
    private String ping = "";
    private int mResponse = 0;
    private int sResponse = 0;
    private String zone = "";
    private String bias = "";
    private int population = 0;

    /** Returns the Engine instance's active status character. */
    public char getAlive() {
        return alive;
    }

    /** Returns the Engine zone's resource bias value. */
    public String getBias() {
        return bias;
    }

    /** Returns the ID of the Engine instance. */
    public String getEngineId() {
        return engineId;
    }

    /** Returns the Engine instance's license status character. */
    public char getLicense() {
        return license;
    }

    /** Returns the Engine instance's master status character. */
    public char getMaster() {
        return master;
    }

    /** Returns the Engine instance's master response time value. */
    public int getMResponse() {
        return mResponse;
    }

    /** Returns the Engine instance's ping status string value. */
    public String getPing() {
        return ping;
    }

    /** Returns the Engine zone's active population value. */
    public int getPopulation() {
        return population;
    }

    /** Returns the Engine instance's master request status character. */
    public char getReqMaster() {
        return reqMaster;
    }

    /** Returns the Engine instance's generic response time value. */
    public int getSResponse() {
        return sResponse;
    }

    /** Returns the Engine instance's current tick value. */
    public int getTick() {
        return tick;
    }

    /** Returns the Engine instance's uptime value. */
    public int getUptime() {
        return uptime;
    }

    /** Returns the Engine instance's version, as a string. */
    public String getVersion() {
        return version;
    }

    /** Returns the Engine instance's assigned zone. */
    public String getZone() {
        return zone;
    }

    /** @param alive The Engine instance's active status character to set. */
    public void setAlive(char alive) {
        this.alive = alive;
    }

    /** @param bias The Engine zone's resource bias value to set. */
    public void setBias(String bias) {
        this.bias = bias;
    }

    /** @param engineId The ID of the Engine instance to set. */
    public void setEngineId(String engineId) {
        this.engineId = engineId;
    }

    /** @param license The Engine instance's license status character to set. */
    public void setLicense(char license) {
        this.license = license;
    }

    /** @param master The Engine instance's master status character to set. */
    public void setMaster(char master) {
        this.master = master;
    }

    /** @param response The Engine instance's master response time value to set. */
    public void setMResponse(int response) {
        mResponse = response;
    }

    /** @param ping The Engine instance's ping status string value to set. */
    public void setPing(String ping) {
        this.ping = ping;
    }

    /** @param population The Engine zone's active population value to set. */
    public void setPopulation(int population) {
        this.population = population;
    }

    /** @param reqMaster The Engine instance's master request status character to set. */
    public void setReqMaster(char reqMaster) {
        this.reqMaster = reqMaster;
    }

    /** @param response The Engine instance's generic response time value to set. */
    public void setSResponse(int response) {
        sResponse = response;
    }

    /** @param tick The Engine instance's current tick value to set. */
    public void setTick(int tick) {
        this.tick = tick;
    }

    /** @param uptime The Engine instance's uptime value to set. */
    public void setUptime(int uptime) {
        this.uptime = uptime;
    }

    /** @param version The Engine instance's version, as a string, to set. */
    public void setVersion(String version) {
        this.version = version;
    }

    /** @param zone The Engine instance's assigned zone to set. */
    public void setZone(String zone) {
        this.zone = zone;
    }

    /** Validates a specified engine ID to ensure it is not null/empty. */
    public static void sanityCheck(String engineId) throws APIException {
        if (TextUtils.isEmpty(engineId)) {
            // Only the empty or missing ID is rejected here; the content of the ID is not checked.
            throw APIException.invalid(TYPE_KEY, "ID");
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String name = getClass().getName();
        // Strips the package prefix, so the output starts with "EngineDBO[" and not the fully
        // qualified name.
        name = name.substring(name.lastIndexOf('.') + 1);
        return new StringBuilder(name).append('[')
        .append("engineId=" + getEngineId() + ", ")
        .append("version=" + getVersion() + ", ")
        .append("alive=" + getAlive() + ", ")
        .append("uptime=" + getUptime() + ", ")
        .append("master=" + getMaster() + ", ")
        .append("tick=" + getTick() + ", ")
        .append("license=" + getLicense() + ", ")
        .append("reqMaster=" + getReqMaster() + ", ")
        .append("ping=" + getPing() + ", ")
        .append("mResp=" + getMResponse() + ", ")
        .append("sResp=" + getSResponse() + ", ")
        .append("zone=" + getZone() + ", ")
        .append("bias=" + getBias() + ", ")
        .append("population=" + getPopulation() + ']')
        .toString();
    }
    
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#fromArray(java.lang.Object[])
     */
    @Override
    public EngineDBO fromArray(Object[] data) throws APIException {
        // fromArray reads fourteen slots in a fixed order, index 0 being the engine ID and index
        // 13 the population; checkArray is handed that count before any slot is read.
        checkArray(14, data);
        // Each converter is given the current field value as its fallback, so a slot that cannot
        // be converted leaves the field as it was rather than resetting it.
        setEngineId(TextUtils.toString(data[0], getEngineId()));
        setVersion(TextUtils.toString(data[1], getVersion()));
        setAlive(TextUtils.toChar(data[2], getAlive()));
        setUptime(TextUtils.toInt(data[3], getUptime()));
        setMaster(TextUtils.toChar(data[4], getMaster()));
        setTick(TextUtils.toInt(data[5], getTick()));
        setLicense(TextUtils.toChar(data[6], getLicense()));
        setReqMaster(TextUtils.toChar(data[7], getReqMaster()));
        setPing(TextUtils.toString(data[8], getPing()));
        setMResponse(TextUtils.toInt(data[9], getMResponse()));
        setSResponse(TextUtils.toInt(data[10], getSResponse()));
        setZone(TextUtils.toString(data[11], getZone()));
        setBias(TextUtils.toString(data[12], getBias()));
        setPopulation(TextUtils.toInt(data[13], getPopulation()));
        return this;
    }
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#toArray()
     */
    @Override
    public Object[] toArray() {
        // The fourteen slots in fromArray's order, the engine ID first.
        return new Object[]{getEngineId(), getVersion(), getAlive(), getUptime(), getMaster(), getTick(), getLicense(),
                getReqMaster(), getPing(), getMResponse(), getSResponse(), getZone(), getBias(),
                getPopulation()};
    }
}
