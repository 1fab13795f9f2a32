/*
 * Read-only client wrapper for one engine record, filled from server replies over an
 * APIClientConnection. findAll and findByUuid send a command and build wrappers from the
 * "engine.LIST" or "engine.DBO" array in the reply. pause and resume are static commands on the
 * connection rather than on an engine instance. The connection passed to the constructors is not
 * stored, so instances make no calls of their own. Getters read the wrapped EngineDBO, and the
 * deprecated members map old character-flag accessors onto its booleans or return constant values.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.EngineDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Engine {

	public static final Class<Engine> CLASS = Engine.class;

	/**
	 * Never null: the constructor substitutes a fresh EngineDBO and wrap ignores null.
	 */
	private EngineDBO engine;

	public Engine(APIClientConnection conn) {
		this(conn, null);
	}

	Engine(APIClientConnection conn, EngineDBO engine) {
		if (engine == null) {
			engine = new EngineDBO();
		}
		this.engine = engine;
	}

	/**
	 * Returns an empty list, never null, when the reply lacks "engine.LIST".
	 */
	public static List<Engine> findAll(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_ENGINE_FIND_ALL);
		return getList(conn, conn.call());
	}

	@Deprecated
	public static Engine findById(APIClientConnection conn, String engineId) throws IOException, ServiceException {
		return findByUuid(conn, engineId);
	}

	/**
	 * An empty UUID fails before any request. The UUID is sent under "engine.engineid", and the
	 * result is null when the reply has no "engine.DBO".
	 */
	public static Engine findByUuid(APIClientConnection conn, String engineUuid) throws IOException, ServiceException {
		checkUuid(engineUuid);
		conn.request(APIConstants.COMMAND_ENGINE_FIND_ID);
		conn.writeEntry("engine.engineid", engineUuid);
		return readEngine(conn, conn.call());
	}

	public static void pause(APIClientConnection conn) throws IOException, ServiceException {
		// Same request as resume, sent without the "R" flag
		conn.request(APIConstants.COMMAND_ENGINE_PAUSE);
		conn.call();
	}

	public static void resume(APIClientConnection conn) throws IOException, ServiceException {
		// The flags entry must be written between request and call to be part of this exchange.
		conn.request(APIConstants.COMMAND_ENGINE_PAUSE);
		conn.writeEntry("*flags", "R");
		conn.call();
	}

	@Deprecated
	public Engine create() {
		return null;
	}

	@Deprecated
	public void delete() {

	}

	@Deprecated
	public static void deleteById(APIClientConnection conn, String engineId) {

	}

	@Deprecated
	public Engine update() {
		return null;
	}

	private static Engine readEngine(APIClientConnection conn, APIRequest resp) throws APIException {
		EngineDBO reqEngine = readDBO(resp);
		// Builds a blank wrapper and then swaps in the decoded record; the null check means a
		// missing record yields null rather than an empty engine.
		return reqEngine == null ? null : new Engine(conn).wrap(reqEngine);
	}

	private static EngineDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("engine.DBO");
		return data == null ? null : new EngineDBO().fromArray(data);
	}

	/**
	 * Each element must be an Object[] record, or the cast throws a ClassCastException.
	 */
	private static List<Engine> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		Object[] list = resp.getArray("engine.LIST");
		if (list == null) {
			return new ArrayList<Engine>();
		}
		List<Engine> engines = new ArrayList<Engine>(list.length);
		for (Object engine : list) {
			engines.add(new Engine(conn, new EngineDBO().fromArray((Object[]) engine)));
		}
		return engines;
	}

	private static void checkUuid(String engineUuid) throws APIException {
		if (TextUtils.isEmpty(engineUuid)) {
			throw APIException.invalid("Engine", "UUID");
		}
	}

	public String getUuid() {
		return engine.getUuid();
	}

	public boolean getActive() {
		return engine.getActive();
	}

	public String getBaseDir() {
		return engine.getBaseDir();
	}

	public String getGeoUuid() {
		// EngineDBO carries no geo any more; like Server.getGeoId this is always null.
		return null;
	}

	public String getHostname() {
		return engine.getHostname();
	}

	public boolean isLicensed() {
		return engine.isLicensed();
	}

	public int getProcessId() {
		return engine.getProcessId();
	}

	public String getProcessUser() {
		return engine.getProcessUser();
	}

	public String getTempDir() {
		return engine.getTempDir();
	}

	public int getTick() {
		return engine.getTick();
	}

	public String getVersion() {
		return engine.getVersion();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getName());
		builder.append("[").append(engine.toString()).append("]");
		return builder.toString();
	}

	/**
	 * Replaces the record only when given one, and returns this for chaining.
	 */
	private Engine wrap(EngineDBO newEngine) {
		if (newEngine != null) {
			this.engine = newEngine;
		}
		return this;
	}

	@Deprecated
	public String getEngineId() {
		return engine.getUuid();
	}

	@Deprecated
	public char getAlive() {
		return engine.getActive() ? 'Y' : 'N';
	}

	@Deprecated
	public String getBias() {
		return null;
	}

	@Deprecated
	public char getLicense() {
		// Maps the license flag to 'Y' or 'N', the same as getAlive.
		return engine.isLicensed() ? 'Y' : 'N';
	}

	@Deprecated
	public char getMaster() {
		// This and the following deprecated getters return constants and do not read the record.
		return ' ';
	}

	@Deprecated
	public int getMResponse() {
		return 0;
	}

	@Deprecated
	public String getPing() {
		return null;
	}

	@Deprecated
	public int getPopulation() {
		return 0;
	}

	@Deprecated
	public char getReqMaster() {
		return ' ';
	}

	@Deprecated
	public int getSResponse() {
		return 0;
	}

	@Deprecated
	public int getUptime() {
		return 0;
	}

	@Deprecated
	public String getZone() {
		return null;
	}

	@Deprecated
	public void setAlive(char alive) {
		engine.setActive(alive == 'Y' || alive == 'y');
	}

	@Deprecated
	public void setBias(String bias) {

	}

	@Deprecated
	public void setEngineId(String engineId) {

	}

	@Deprecated
	public void setLicense(char license) {

	}

	@Deprecated
	public void setMaster(char master) {

	}

	@Deprecated
	public void setMResponse(int response) {

	}

	@Deprecated
	public void setPing(String ping) {

	}

	@Deprecated
	public void setPopulation(int population) {

	}

	@Deprecated
	public void setReqMaster(char reqMaster) {

	}

	@Deprecated
	public void setSResponse(int response) {

	}

	@Deprecated
	public void setTick(int tick) {

	}

	@Deprecated
	public void setUptime(int uptime) {

	}

	@Deprecated
	public void setVersion(String newVersion) {

	}

	@Deprecated
	public void setZone(String zone) {

	}

}
