/*
 * Stand-in for the services-layer server (not the real engine): the commands of schedules, filters,
 * events, registers, templates, reports and system settings that the generic object store cannot
 * answer. Nothing is run on another machine: a schedule's next run and its copy of an environment,
 * a filter's pattern order, a report's rows are all worked out from what the stand-in holds.
 */
package com.brinonix.services.server.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.BuildEnvironmentDBO;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryDBO;
import com.brinonix.services.common.dbo.CronDBO;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.dbo.DataDBO;
import com.brinonix.services.common.dbo.EnvironmentDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO;
import com.brinonix.services.common.dbo.EventArgumentDBO;
import com.brinonix.services.common.dbo.EventDBO;
import com.brinonix.services.common.dbo.EventRegistrationDBO;
import com.brinonix.services.common.dbo.FilterDBO;
import com.brinonix.services.common.dbo.FilterPatternDBO;
import com.brinonix.services.common.dbo.RTCEventDBO;
import com.brinonix.services.common.dbo.ServicesLayerDBO;
import com.brinonix.services.common.dbo.SysConfigDBO;
import com.brinonix.services.common.dbo.TemplateBodyDBO;
import com.brinonix.services.common.dbo.TemplateDBO;
import com.brinonix.services.common.dbo.TimeZoneDBO;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.store.ObjectStore;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

/**
 * Answers, from the objects held by the stand-in's {@link ObjectStore}, the commands
 * that are more than a find, create, update or delete: a schedule's activation, next run and
 * environment, the order of a filter's patterns, events and their end, registers by owner and
 * name, a template's body by locale, system settings, time zones, the services layer itself, and
 * (through {@link Reports}) reports. Registered before the object store.
 */
public final class ScheduleHandler implements CommandHandler {

	private final Main server;
	private final Reports reports;

	public ScheduleHandler(Main server) {
		this.server = server;
		this.reports = new Reports(server);
	}

	@Override
	public synchronized Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		ObjectStore store = ObjectStore.of(server);
		if (store == null) {
			return null;
		}
		String user = session.getUserUuid();
		switch (req.getCommand()) {
		case APIConstants.COMMAND_CRON_ADD:
		case APIConstants.COMMAND_CRON_UPD:
			return saveCron(store, session, req);
		case APIConstants.COMMAND_CRON_ACTIVATE:
			return activateCron(store, session, req);
		case APIConstants.COMMAND_CRON_RESYNC_ENV:
			return resyncCron(store, req, user);
		case APIConstants.COMMAND_CRON_DEL:
			return deleteCron(store, req, user);
		case APIConstants.COMMAND_FILTER_SET_ADD:
		case APIConstants.COMMAND_FILTER_SET_UPD:
		case APIConstants.COMMAND_FILTER_SET_FIND_UUID:
		case APIConstants.COMMAND_FILTER_SET_FIND_NAME:
			return patternsInOrder(store.handle(session, req));
		case APIConstants.COMMAND_FILTER_ENTRY_ADD:
			return addPattern(store, session, req);
		case APIConstants.COMMAND_FILTER_ENTRY_DEL:
			return removePattern(store, req, user);
		case APIConstants.COMMAND_FILTER_MOVE_ENTRY:
			return movePattern(store, req, user);
		case APIConstants.COMMAND_FILTER_COPY_ENTRY:
			return copyPattern(store, req, user);
		case APIConstants.COMMAND_EVENT_CREATE:
			return createEvent(store, session, req);
		case APIConstants.COMMAND_EVENT_COMPLETE:
		case APIConstants.COMMAND_EVENT_ERROR:
			return endEvent(store, req, user);
		case APIConstants.COMMAND_EVENT_REG_FIND:
			return findRegistrations(store, req);
		case APIConstants.COMMAND_RTC_EVENT_CREATE:
			return createRtcEvent(store, session, req);
		case APIConstants.COMMAND_RTC_EVENT_FIND_ALL_CREATED_AFTER:
			return rtcEventsAfter(store, req);
		case APIConstants.COMMAND_REGISTER_CREATE:
		case APIConstants.COMMAND_REGISTER_UPDATE:
			return saveRegister(store, session, req);
		case APIConstants.COMMAND_REGISTER_FND_BUILD_REG:
		case APIConstants.COMMAND_REGISTER_FND_PRJ_REG:
			return findRegister(store, req);
		case APIConstants.COMMAND_REGISTER_FND_BY_BUILD:
		case APIConstants.COMMAND_REGISTER_FND_BY_PRJ:
			return answer("register.LIST", registersOf(store, req));
		case APIConstants.COMMAND_REGISTER_DELETE:
			return deleteRegister(store, req, user);
		case APIConstants.COMMAND_REGISTER_DEL_BY_BUILD:
		case APIConstants.COMMAND_REGISTER_DEL_BY_PROJECT:
			return deleteRegisters(store, req, user);
		case APIConstants.COMMAND_TEMPLATE_FIND_TEMPLATE_LANG:
			return findBody(store, req);
		case APIConstants.COMMAND_TEMPLATE_FIND_BASE:
			return findBaseTemplates(store);
		case APIConstants.COMMAND_TEMPLATE_DEL:
			return deleteTemplate(store, req, user);
		case APIConstants.COMMAND_SYSCONF_UPD:
			return setSysConfig(store, session, req);
		case APIConstants.COMMAND_TIMEZONE_FIND_ALL:
			return timeZones(session);
		case APIConstants.COMMAND_TIMEZONE_FIND_ID:
			return timeZone(session, req);
		case APIConstants.COMMAND_FIND_ALL_SERVICES_LAYERS:
			return answer("services.LIST", servicesLayers(store, user));
		default:
			return reports.handle(session, req, store);
		}
	}

	// ---------------------------------------------------------------------------- schedules

	/**
	 * A new schedule is owned by the user who makes it; a changed one keeps its owner, its fired
	 * time and (while its environment stays the same) its copy of the environment. Each gets its
	 * next run from its fields, read in the session's time zone.
	 */
	private Map<String, Object> saveCron(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		CronDBO cron = decode(new CronDBO(), req, "cron.DBO", session);
		String user = session.getUserUuid();
		if (req.getCommand() == APIConstants.COMMAND_CRON_ADD) {
			cron.setUuid(null);
			cron.setOwnerUuid(user);
			cron.setBuildEnvUuid(null);
		} else {
			CronDBO held = store.held(CronDBO.class, cron.getUuid());
			cron.setOwnerUuid(held.getOwnerUuid());
			cron.setFired(held.getFired());
			cron.setBuildEnvUuid(same(held.getEnvironmentUuid(), cron.getEnvironmentUuid()) ? held.getBuildEnvUuid() : null);
			if (cron.getBuildEnvUuid() == null) {
				dropBuildEnv(store, held.getBuildEnvUuid(), user);
			}
		}
		cron.setNextRun(nextRun(cron, session));
		if (cron.getBuildEnvUuid() == null && !TextUtils.isEmpty(cron.getEnvironmentUuid())) {
			cron.setBuildEnvUuid(copyEnvironment(store, cron.getEnvironmentUuid(), user));
		}
		store.put(cron, user);
		return answer("cron.DBO", cron);
	}

	private Map<String, Object> activateCron(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		CronDBO cron = ObjectStore.copy(store.held(CronDBO.class, req.getString("cron.uuid")));
		CronDBO.Active active = CronDBO.Active.fromObject(req.get("cron.active"));
		if (active == null) {
			throw APIException.invalid(CronDBO.TYPE_KEY, "Active");
		}
		cron.setActive(active);
		cron.setNextRun(nextRun(cron, session));
		store.put(cron, session.getUserUuid());
		return new LinkedHashMap<String, Object>();
	}

	/** Takes a fresh copy of the schedule's environment, in place of the one it had. */
	private Map<String, Object> resyncCron(ObjectStore store, APIRequest req, String user) throws ServiceException {
		CronDBO cron = ObjectStore.copy(store.held(CronDBO.class, req.getString("cron.uuid")));
		dropBuildEnv(store, cron.getBuildEnvUuid(), user);
		cron.setBuildEnvUuid(TextUtils.isEmpty(cron.getEnvironmentUuid()) ? null : copyEnvironment(store, cron.getEnvironmentUuid(), user));
		store.put(cron, user);
		return answer("cron.build.env.uuid", cron.getBuildEnvUuid());
	}

	private Map<String, Object> deleteCron(ObjectStore store, APIRequest req, String user) throws ServiceException {
		CronDBO cron = store.held(CronDBO.class, req.getString("cron.uuid"));
		dropBuildEnv(store, cron.getBuildEnvUuid(), user);
		store.delete(CronDBO.class, cron.getUuid(), user);
		return new LinkedHashMap<String, Object>();
	}

	/**
	 * A schedule's own copy of an environment: a build environment whose entries are the
	 * environment's, each naming the entry it came from (so that a change can be carried back).
	 */
	private static String copyEnvironment(ObjectStore store, String envUuid, String user) throws APIException {
		EnvironmentDBO env = store.held(EnvironmentDBO.class, envUuid);
		BuildEnvironmentDBO buildEnv = new BuildEnvironmentDBO();
		buildEnv.setName(env.getName());
		buildEnv.setLevel(env.getLevel());
		buildEnv.setOriginalEnvironmentUuid(env.getUuid());
		store.put(buildEnv, user);
		List<EnvironmentEntryDBO> entries = new ArrayList<EnvironmentEntryDBO>();
		for (EnvironmentEntryDBO entry : store.list(EnvironmentEntryDBO.class)) {
			if (env.getUuid().equals(entry.getEnvironmentUuid())) {
				entries.add(entry);
			}
		}
		entries.sort(Comparator.comparingInt(EnvironmentEntryDBO::getSequence));
		for (EnvironmentEntryDBO entry : entries) {
			BuildEnvironmentEntryDBO copy = new BuildEnvironmentEntryDBO();
			copy.setBuildEnvironmentUuid(buildEnv.getUuid());
			copy.setOriginalEnvironmentEntryUuid(entry.getUuid());
			copy.setOrigin(BuildEnvironmentEntryDBO.Origin.USER_DEFINED);
			copy.setSequence(entry.getSequence());
			copy.setParameterName(entry.getParameterName());
			copy.setParameterValue(entry.getParameterValue());
			copy.setAction(entry.getAction());
			copy.setMode(entry.getMode());
			copy.setVariableType(entry.getVariableType());
			copy.setIncludedUuid(entry.getIncludedUuid());
			store.put(copy, user);
		}
		return buildEnv.getUuid();
	}

	private static void dropBuildEnv(ObjectStore store, String buildEnvUuid, String user) {
		if (TextUtils.isEmpty(buildEnvUuid)) {
			return;
		}
		for (BuildEnvironmentEntryDBO entry : store.list(BuildEnvironmentEntryDBO.class)) {
			if (buildEnvUuid.equals(entry.getBuildEnvironmentUuid())) {
				store.delete(BuildEnvironmentEntryDBO.class, entry.getUuid(), user);
			}
		}
		store.delete(BuildEnvironmentDBO.class, buildEnvUuid, user);
	}

	/**
	 * The next minute (in seconds since 1970) that the schedule's minute, hour, day of month, month
	 * and day of week fields all allow, as crontab reads them ("*", "1,15", "1-5", "*&#47;10"; a
	 * blank field is "*"), counted in the session's time zone; 0 for a schedule that is not active.
	 */
	static int nextRun(CronDBO cron, ServerSession session) throws APIException {
		boolean[] minutes = field(cron.getMinute(), 0, 59, "Minute");
		boolean[] hours = field(cron.getHour(), 0, 23, "Hour");
		boolean[] days = field(cron.getDayOfMonth(), 1, 31, "DayOfMonth");
		boolean[] months = field(cron.getMonth(), 1, 12, "Month");
		boolean[] weekdays = field(cron.getDayOfWeek(), 0, 7, "DayOfWeek");
		weekdays[0] |= weekdays[7];
		if (cron.getActive() != CronDBO.Active.YES && cron.getActive() != CronDBO.Active.ONCE) {
			return 0;
		}
		Calendar at = Calendar.getInstance(java.util.TimeZone.getTimeZone(session.getTimeZone().getID()));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		at.add(Calendar.MINUTE, 1);
		// Within five years, or never: a schedule of 31 February has no run.
		for (int i = 0; i < 5 * 366 * 24 * 60; i++) {
			if (!months[at.get(Calendar.MONTH) + 1]) {
				at.add(Calendar.MONTH, 1);
				at.set(Calendar.DAY_OF_MONTH, 1);
				at.set(Calendar.HOUR_OF_DAY, 0);
				at.set(Calendar.MINUTE, 0);
			} else if (!days[at.get(Calendar.DAY_OF_MONTH)] || !weekdays[at.get(Calendar.DAY_OF_WEEK) - 1]) {
				at.add(Calendar.DAY_OF_MONTH, 1);
				at.set(Calendar.HOUR_OF_DAY, 0);
				at.set(Calendar.MINUTE, 0);
			} else if (!hours[at.get(Calendar.HOUR_OF_DAY)]) {
				at.add(Calendar.HOUR_OF_DAY, 1);
				at.set(Calendar.MINUTE, 0);
			} else if (!minutes[at.get(Calendar.MINUTE)]) {
				at.add(Calendar.MINUTE, 1);
			} else {
				return (int) (at.getTimeInMillis() / 1000L);
			}
		}
		return 0;
	}

	/** The values one crontab field allows, indexed by value. */
	private static boolean[] field(String text, int min, int max, String name) throws APIException {
		boolean[] allowed = new boolean[max + 1];
		String spec = TextUtils.isEmpty(text) ? "*" : text.trim();
		try {
			for (String part : spec.split(",")) {
				int step = 1;
				int slash = part.indexOf('/');
				if (slash >= 0) {
					step = Integer.parseInt(part.substring(slash + 1));
					part = part.substring(0, slash);
				}
				int from = min;
				int to = max;
				if (!part.equals("*")) {
					int dash = part.indexOf('-');
					from = Integer.parseInt(dash >= 0 ? part.substring(0, dash) : part);
					to = (dash >= 0) ? Integer.parseInt(part.substring(dash + 1)) : (slash >= 0 ? max : from);
				}
				if (from < min || to > max || from > to || step < 1) {
					throw APIException.invalid(CronDBO.TYPE_KEY, name);
				}
				for (int v = from; v <= to; v += step) {
					allowed[v] = true;
				}
			}
		} catch (NumberFormatException nfe) {
			throw APIException.invalid(CronDBO.TYPE_KEY, name);
		}
		return allowed;
	}

	// ------------------------------------------------------------------------------ filters

	/** The patterns of a filter answer in their order in the filter. */
	private static Map<String, Object> patternsInOrder(Map<String, Object> resp) {
		if (resp != null && resp.get("filter.pattern.LIST") instanceof List) {
			List<FilterPatternDBO> patterns = new ArrayList<FilterPatternDBO>();
			for (Object o : (List<?>) resp.get("filter.pattern.LIST")) {
				patterns.add((FilterPatternDBO) o);
			}
			patterns.sort(Comparator.comparingInt(FilterPatternDBO::getFilterOrdinal));
			resp.put("filter.pattern.LIST", patterns);
		}
		return resp;
	}

	private static List<FilterPatternDBO> patternsOf(ObjectStore store, String filterUuid) {
		List<FilterPatternDBO> patterns = new ArrayList<FilterPatternDBO>();
		for (FilterPatternDBO pattern : store.list(FilterPatternDBO.class)) {
			if (filterUuid.equals(pattern.getFilterUuid())) {
				patterns.add(pattern);
			}
		}
		patterns.sort(Comparator.comparingInt(FilterPatternDBO::getFilterOrdinal));
		return patterns;
	}

	/** Stores the patterns' new places (ordinals from 1) where they changed. */
	private static void renumber(ObjectStore store, List<FilterPatternDBO> patterns, String user) {
		for (int i = 0; i < patterns.size(); i++) {
			FilterPatternDBO pattern = patterns.get(i);
			if (pattern.getFilterOrdinal() != i + 1) {
				pattern = ObjectStore.copy(pattern);
				pattern.setFilterOrdinal(i + 1);
				store.put(pattern, user);
			}
		}
	}

	/** A new pattern goes to the place its ordinal names (the end, past the last). */
	private Map<String, Object> addPattern(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		FilterPatternDBO pattern = decode(new FilterPatternDBO(), req, "filter.pattern.DBO", session);
		FilterDBO filter = store.held(FilterDBO.class, pattern.getFilterUuid());
		List<FilterPatternDBO> patterns = patternsOf(store, filter.getUuid());
		int index = Math.max(0, Math.min(pattern.getFilterOrdinal() - 1, patterns.size()));
		pattern.setUuid(null);
		pattern.setFilterOrdinal(index + 1);
		patterns.add(index, pattern);
		store.put(pattern, session.getUserUuid());
		renumber(store, patterns, session.getUserUuid());
		return answer("filter.pattern.DBO", pattern);
	}

	private Map<String, Object> removePattern(ObjectStore store, APIRequest req, String user) throws ServiceException {
		FilterPatternDBO pattern = store.held(FilterPatternDBO.class, req.getString("filter.pattern.uuid"));
		store.delete(FilterPatternDBO.class, pattern.getUuid(), user);
		renumber(store, patternsOf(store, pattern.getFilterUuid()), user);
		return new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> movePattern(ObjectStore store, APIRequest req, String user) throws ServiceException {
		FilterDBO filter = store.held(FilterDBO.class, req.getString("filter.uuid"));
		List<FilterPatternDBO> patterns = patternsOf(store, filter.getUuid());
		int from = req.getInt("filter.from.index", -1);
		int to = req.getInt("filter.to.index", -1);
		if (from < 0 || from >= patterns.size()) {
			throw APIException.badIndex(from);
		}
		if (to < 0 || to >= patterns.size()) {
			throw APIException.badIndex(to);
		}
		patterns.add(to, patterns.remove(from));
		renumber(store, patterns, user);
		return new LinkedHashMap<String, Object>();
	}

	/** A copy of a pattern goes to the place named; its uuid is the answer. */
	private Map<String, Object> copyPattern(ObjectStore store, APIRequest req, String user) throws ServiceException {
		FilterDBO filter = store.held(FilterDBO.class, req.getString("filter.uuid"));
		FilterPatternDBO pattern = store.held(FilterPatternDBO.class, req.getString("filter.pattern.uuid"));
		List<FilterPatternDBO> patterns = patternsOf(store, filter.getUuid());
		int to = req.getInt("filter.to.index", -1);
		if (to < 0 || to > patterns.size()) {
			throw APIException.badIndex(to);
		}
		FilterPatternDBO made = ObjectStore.copy(pattern);
		made.setUuid(null);
		made.setFilterUuid(filter.getUuid());
		made.setFilterOrdinal(to + 1);
		patterns.add(to, made);
		store.put(made, user);
		renumber(store, patterns, user);
		return answer("filter.pattern.uuid", made.getUuid());
	}

	// ------------------------------------------------------------------------------- events

	/** A new event waits, stamped with its time; its arguments are kept under its uuid. */
	private Map<String, Object> createEvent(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		EventDBO event = decode(new EventDBO(), req, "event.DBO", session);
		event.setUuid(null);
		event.setState(EventDBO.EventState.WAITING);
		event.setCreated(System.currentTimeMillis());
		store.put(event, session.getUserUuid());
		List<EventArgumentDBO> args = new ArrayList<EventArgumentDBO>();
		Object[] list = req.getArray("event.argument.LIST");
		for (Object o : (list != null) ? list : new Object[0]) {
			EventArgumentDBO arg = new EventArgumentDBO().fromArray((Object[]) o);
			arg.setUuid(null);
			arg.setEventUuid(event.getUuid());
			store.put(arg, session.getUserUuid());
			args.add(arg);
		}
		event.setArguments(args);
		Map<String, Object> resp = answer("event.DBO", event);
		resp.put("event.argument.LIST", args);
		return resp;
	}

	private Map<String, Object> endEvent(ObjectStore store, APIRequest req, String user) throws ServiceException {
		EventDBO event = ObjectStore.copy(store.held(EventDBO.class, req.getString("event.uuid")));
		if (req.getCommand() == APIConstants.COMMAND_EVENT_COMPLETE) {
			event.setState(EventDBO.EventState.COMPLETE);
		} else {
			event.setState(EventDBO.EventState.ERROR);
			event.setErrorMessage(req.getString("event.error.message"));
		}
		store.put(event, user);
		return new LinkedHashMap<String, Object>();
	}

	private static Map<String, Object> findRegistrations(ObjectStore store, APIRequest req) {
		String fqcn = req.getString("event.reg.fqcn");
		List<EventRegistrationDBO> found = new ArrayList<EventRegistrationDBO>();
		for (EventRegistrationDBO reg : store.list(EventRegistrationDBO.class)) {
			if (same(fqcn, reg.getListenerClassName())) {
				found.add(reg);
			}
		}
		return answer("event.reg.registration.LIST", found);
	}

	private Map<String, Object> createRtcEvent(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		RTCEventDBO event = decode(new RTCEventDBO(), req, "rtc.event.DBO", session);
		event.setUuid(null);
		if (event.getCreated() <= 0) {
			event.setCreated(System.currentTimeMillis());
		}
		store.put(event, session.getUserUuid());
		return answer("rtc.event.DBO", event);
	}

	private static Map<String, Object> rtcEventsAfter(ObjectStore store, APIRequest req) {
		long after = req.getLong("rtc.event.created", 0L);
		List<RTCEventDBO> found = new ArrayList<RTCEventDBO>();
		for (RTCEventDBO event : store.list(RTCEventDBO.class)) {
			if (event.getCreated() > after) {
				found.add(event);
			}
		}
		return answer("rtc.event.LIST", found);
	}

	// ---------------------------------------------------------------------------- registers

	/** The register a build (or, with no build, a project) holds under the name, or null. */
	private static DataDBO register(ObjectStore store, String buildUuid, String projectUuid, String name) {
		for (DataDBO reg : store.list(DataDBO.class)) {
			boolean owner = !TextUtils.isEmpty(buildUuid) ? buildUuid.equals(reg.getBuildUuid())
					: TextUtils.isEmpty(reg.getBuildUuid()) && same(projectUuid, reg.getProjectUuid());
			if (owner && same(name, reg.getRegister())) {
				return reg;
			}
		}
		return null;
	}

	/**
	 * A register is written by the user and stamped with the time; its name is unique to its
	 * build or project. A change that sends no data keeps the data held.
	 */
	private Map<String, Object> saveRegister(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		DataDBO reg = decode(new DataDBO(), req, "register.DBO", session);
		DataDBO.sanityCheckName(reg.getRegister());
		if (TextUtils.isEmpty(reg.getBuildUuid()) && TextUtils.isEmpty(reg.getProjectUuid())) {
			throw new APIException(DataDBO.MSG_BAD_REGISTER_ID, reg.getRegister());
		}
		DataDBO held = register(store, reg.getBuildUuid(), reg.getProjectUuid(), reg.getRegister());
		if (req.getCommand() == APIConstants.COMMAND_REGISTER_CREATE) {
			if (held != null) {
				throw new APIException(DataDBO.MSG_BAD_REGISTER_NAME_EXISTS, reg.getRegister());
			}
			reg.setUuid(null);
		} else {
			if (!TextUtils.isEmpty(reg.getUuid())) {
				held = store.held(DataDBO.class, reg.getUuid());
			} else if (held == null) {
				throw new APIException(DataDBO.MSG_BAD_REGISTER_NAME, reg.getRegister());
			}
			reg.setUuid(held.getUuid());
			Object[] sent = req.getArray("register.DBO");
			if (sent.length > 6 && sent[6] == null) {
				reg.setDataBytes(held.getDataBytes());
			}
		}
		reg.setUserUuid(session.getUserUuid());
		reg.setStamp((int) (System.currentTimeMillis() / 1000L));
		store.put(reg, session.getUserUuid());
		return answer("register.DBO", reg);
	}

	private static Map<String, Object> findRegister(ObjectStore store, APIRequest req) {
		String build = (req.getCommand() == APIConstants.COMMAND_REGISTER_FND_BUILD_REG) ? req.getString("register.build.uuid") : null;
		DataDBO reg = register(store, build, req.getString("register.project.uuid"), req.getString("register.name"));
		return (reg != null) ? answer("register.DBO", reg) : new LinkedHashMap<String, Object>();
	}

	private static Map<String, Object> deleteRegister(ObjectStore store, APIRequest req, String user) throws APIException {
		String name = req.getString("register.name");
		DataDBO reg = register(store, req.getString("register.build.uuid"), req.getString("register.project.uuid"), name);
		if (reg == null) {
			throw new APIException(DataDBO.MSG_BAD_REGISTER_NAME, name);
		}
		store.delete(DataDBO.class, reg.getUuid(), user);
		return new LinkedHashMap<String, Object>();
	}

	/** The registers of the build, or (with no build named) of the project. */
	private static List<DataDBO> registersOf(ObjectStore store, APIRequest req) {
		String build = req.getString("register.build.uuid");
		String project = req.getString("register.project.uuid");
		List<DataDBO> found = new ArrayList<DataDBO>();
		for (DataDBO reg : store.list(DataDBO.class)) {
			if (!TextUtils.isEmpty(build) ? build.equals(reg.getBuildUuid()) : TextUtils.isEmpty(reg.getBuildUuid()) && same(project, reg.getProjectUuid())) {
				found.add(reg);
			}
		}
		return found;
	}

	private static Map<String, Object> deleteRegisters(ObjectStore store, APIRequest req, String user) {
		for (DataDBO reg : registersOf(store, req)) {
			store.delete(DataDBO.class, reg.getUuid(), user);
		}
		return new LinkedHashMap<String, Object>();
	}

	// ---------------------------------------------------------------------------- templates

	private static Map<String, Object> findBody(ObjectStore store, APIRequest req) throws APIException {
		TemplateDBO template = store.held(TemplateDBO.class, req.getString("template.uuid"));
		String locale = req.getString("template.locale");
		for (TemplateBodyDBO body : store.list(TemplateBodyDBO.class)) {
			if (template.getUuid().equals(body.getTemplateUuid()) && same(locale, body.getLocale())) {
				return answer("template.body.DBO", body);
			}
		}
		return new LinkedHashMap<String, Object>();
	}

	/** The base templates are the ones of no project. */
	private static Map<String, Object> findBaseTemplates(ObjectStore store) {
		List<TemplateDBO> found = new ArrayList<TemplateDBO>();
		for (TemplateDBO template : store.list(TemplateDBO.class)) {
			if (TextUtils.isEmpty(template.getProjectUuid())) {
				found.add(template);
			}
		}
		return answer("template.LIST", found);
	}

	/** A template goes with its bodies. */
	private static Map<String, Object> deleteTemplate(ObjectStore store, APIRequest req, String user) throws APIException {
		TemplateDBO template = store.held(TemplateDBO.class, req.getString("template.uuid"));
		for (TemplateBodyDBO body : store.list(TemplateBodyDBO.class)) {
			if (template.getUuid().equals(body.getTemplateUuid())) {
				store.delete(TemplateBodyDBO.class, body.getUuid(), user);
			}
		}
		store.delete(TemplateDBO.class, template.getUuid(), user);
		return new LinkedHashMap<String, Object>();
	}

	// --------------------------------------------------------------------- system settings

	/**
	 * A setting is known by its name (which is its uuid). The stand-in starts with none: a change
	 * to a setting it does not hold yet sets it.
	 */
	private Map<String, Object> setSysConfig(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		SysConfigDBO conf = decode(new SysConfigDBO(), req, "sysconfig.DBO", session);
		SysConfigDBO.sanityCheckName(conf.getName());
		SysConfigDBO held = null;
		for (SysConfigDBO other : store.list(SysConfigDBO.class)) {
			if (conf.getName().equals(other.getName())) {
				held = other;
			}
		}
		if (held == null && !TextUtils.isEmpty(conf.getUuid()) && !conf.getUuid().equals(conf.getName())) {
			throw conf.badUuid();
		}
		conf.setUuid(conf.getName());
		store.put(conf, session.getUserUuid());
		return answer("sysconfig.DBO", conf);
	}

	/** The zones ICU knows, described in the session's language. */
	private static Map<String, Object> timeZones(ServerSession session) {
		List<TimeZoneDBO> zones = new ArrayList<TimeZoneDBO>();
		for (String id : TimeZone.getAvailableIDs()) {
			zones.add(new TimeZoneDBO(TimeZone.getTimeZone(id), ULocale.forLocale(session.getLocale())));
		}
		return answer("timeZone.LIST", zones);
	}

	private static Map<String, Object> timeZone(ServerSession session, APIRequest req) throws APIException {
		String id = req.getString("timezone.zoneId");
		TimeZone zone = TimeZone.getTimeZone(id);
		if (TimeZone.UNKNOWN_ZONE_ID.equals(zone.getID()) && !TimeZone.UNKNOWN_ZONE_ID.equals(id)) {
			return new LinkedHashMap<String, Object>();
		}
		return answer("timeZone.DBO", new TimeZoneDBO(zone, ULocale.forLocale(session.getLocale())));
	}

	/** The services layer is this stand-in: where it listens and the protocols it reads. */
	private List<ServicesLayerDBO> servicesLayers(ObjectStore store, String user) {
		List<ServicesLayerDBO> layers = store.list(ServicesLayerDBO.class);
		ServicesLayerDBO self = layers.isEmpty() ? new ServicesLayerDBO() : ObjectStore.copy(layers.get(0));
		if (layers.isEmpty() || self.getPort() != server.getPort()) {
			self.setHost("127.0.0.1");
			self.setPort(server.getPort());
			self.setSecurePort(0);
			self.setJsonProtocolEnabled(true);
			self.setXmlProtocolEnabled(true);
			store.put(self, user);
		}
		return store.list(ServicesLayerDBO.class);
	}

	// ------------------------------------------------------------------------------ helpers

	static Map<String, Object> answer(String key, Object value) {
		Map<String, Object> resp = new LinkedHashMap<String, Object>();
		resp.put(key, value);
		return resp;
	}

	static boolean same(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	/** The object sent under the key, read as the session's protocol version writes it. */
	@SuppressWarnings("unchecked")
	static <T extends DBObject<T>> T decode(T blank, APIRequest req, String key, ServerSession session) throws ServiceException {
		Object[] data = req.getArray(key);
		if (data == null) {
			throw APIException.missing(key);
		}
		Version version = (session.getConnection() != null) ? session.getConnection().getVersion() : null;
		return (version != null) ? (T) blank.fromArray(data, version) : (T) blank.fromArray(data);
	}
}
