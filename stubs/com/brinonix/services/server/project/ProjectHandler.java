/*
 * Stand-in for the services-layer server (not the real engine, which runs builds on other
 * machines): the project, step and build commands that the generic object store cannot answer.
 * A fired build is recorded with its state; nothing is run. Results, logs and bills of materials
 * are what the engine writes into the store (through its Java API); they are read back here.
 */
package com.brinonix.services.server.project;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.BOMCategoryDataDBO;
import com.brinonix.services.common.dbo.BOMManifestDBO;
import com.brinonix.services.common.dbo.BOMScanDataDBO;
import com.brinonix.services.common.dbo.BuildClassDBO;
import com.brinonix.services.common.dbo.BuildDBO;
import com.brinonix.services.common.dbo.BuildEnvironmentDBO;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryDBO;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryOptionDBO;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.dbo.LogDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.dbo.NoteDBO;
import com.brinonix.services.common.dbo.ProjectDBO;
import com.brinonix.services.common.dbo.ResultDBO;
import com.brinonix.services.common.dbo.ScopeDBO;
import com.brinonix.services.common.dbo.SnapshotDBO;
import com.brinonix.services.common.dbo.StepDBO;
import com.brinonix.services.common.dbo.TagVarDBO;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.servers.ServersHandler;
import com.brinonix.services.server.store.ObjectStore;

/**
 * Projects (names, in-use, activate, clobber), the order of their steps, builds (fire, create,
 * finders, cancel, lock, unlock, purge, request changes), the results, logs, notes and bills of
 * materials of a build, snapshots, tag variables and adaptor links, where the command is more than
 * the store's plain find/create/update/delete. Everything is read from and written to the
 * server's {@link ObjectStore}, but the adaptor templates: the files of its templates folder.
 */
public class ProjectHandler implements CommandHandler {
	private final Main server;

	public ProjectHandler(Main server) {
		this.server = server;
	}

	@Override
	public Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		return ObjectStore.locked(server, store -> answer(store, session, req));
	}

	private Map<String, Object> answer(ObjectStore store, ServerSession session, APIRequest req) throws ServiceException {
		String user = session.getUserUuid();
		switch (req.getCommand()) {
		// ----------------------------------------------------------------------------- projects
		case APIConstants.COMMAND_PROJ_FIND_ID:
		case APIConstants.COMMAND_PROJ_FIND_ALL:
		case APIConstants.COMMAND_PROJ_FIND_NAME_AND_SNAPSHOT:
		case APIConstants.COMMAND_PROJ_ADD:
		case APIConstants.COMMAND_PROJ_UPD:
			return stepsInOrder(store.handle(session, req));
		case APIConstants.COMMAND_PROJ_LIST_NAMES: {
			Map<String, String> names = new LinkedHashMap<>();
			for (ProjectDBO project : store.list(ProjectDBO.class)) {
				names.put(project.getName(), project.getUuid());
			}
			return answer("project.LIST", names);
		}
		case APIConstants.COMMAND_PROJ_ACTIVATE: {
			ProjectDBO project = ObjectStore.copy(project(store, req.getString("project.uuid")));
			project.setActive(req.getBoolean("project.active", true));
			store.put(project, user);
			return new LinkedHashMap<>();
		}
		case APIConstants.COMMAND_PROJ_INUSE:
			return inUse(store, req);
		case APIConstants.COMMAND_PROJ_CLOBBER: {
			// The project goes with its steps and every build it made.
			ProjectDBO project = project(store, req.getString("project.uuid"));
			for (BuildDBO build : buildsOf(store, project.getUuid())) {
				removeBuild(store, build, user);
			}
			for (StepDBO step : stepsOf(store, project.getUuid())) {
				store.delete(StepDBO.class, step.getUuid(), user);
			}
			store.delete(ProjectDBO.class, project.getUuid(), user);
			return new LinkedHashMap<>();
		}

		// -------------------------------------------------------------------------------- steps
		case APIConstants.COMMAND_STEP_ADD: {
			Map<String, Object> resp = store.handle(session, req);
			if (resp != null && resp.get("step.DBO") instanceof StepDBO) {
				StepDBO added = (StepDBO) resp.get("step.DBO");
				List<StepDBO> steps = stepsOf(store, added.getProjectUuid());
				// The new step takes the place its ordinal names; those from there on move down.
				steps.remove(added);
				steps.add(Math.max(0, Math.min(added.getStepOrdinal() - 1, steps.size())), added);
				renumber(store, steps, user);
				resp.put("step.DBO", store.get(StepDBO.class, added.getUuid()));
			}
			return resp;
		}
		case APIConstants.COMMAND_STEP_DEL: {
			StepDBO step = store.get(StepDBO.class, req.getString("step.uuid"));
			Map<String, Object> resp = store.handle(session, req);
			if (step != null) {
				renumber(store, stepsOf(store, step.getProjectUuid()), user);
			}
			return resp;
		}
		case APIConstants.COMMAND_STEP_ACTIVATE: {
			StepDBO step = ObjectStore.copy(step(store, req.getString("step.uuid")));
			step.setActive(!req.isSet('D'));
			store.put(step, user);
			return new LinkedHashMap<>();
		}
		case APIConstants.COMMAND_STEP_MOVE_STEP:
		case APIConstants.COMMAND_STEP_COPY_STEP: {
			StepDBO step = step(store, req.getString("step.uuid"));
			List<StepDBO> steps = stepsOf(store, project(store, req.getString("step.project.uuid")).getUuid());
			int to = req.getInt("step.to.index", -1);
			if (to < 0) {
				throw APIException.badIndex(to);
			}
			Map<String, Object> resp = new LinkedHashMap<>();
			if (req.getCommand() == APIConstants.COMMAND_STEP_MOVE_STEP) {
				steps.remove(step);
				steps.add(Math.min(to, steps.size()), step);
			} else {
				StepDBO clone = ObjectStore.copy(step);
				clone.setUuid(null);
				clone.setStepOrdinal(Math.min(to, steps.size()) + 1);
				store.put(clone, user);
				steps.add(Math.min(to, steps.size()), clone);
				resp.put("step.uuid", clone.getUuid());
			}
			renumber(store, steps, user);
			return resp;
		}

		// ------------------------------------------------------------------------------- builds
		case APIConstants.COMMAND_BUILD_FIRE:
		case APIConstants.COMMAND_BUILD_CREATE: {
			ProjectDBO project = project(store, req.getString("build.project.uuid"));
			BuildDBO build = new BuildDBO();
			build.setTargetUuid(project.getUuid());
			build.setProcess(BuildDBO.Process.BUILD);
			build.setUserUuid(user);
			build.setSelectorId(project.getSelectorUuid());
			build.setBuildClassUuid(project.getBuildClassUuid());
			build.setTag(project.getTag());
			build.setLevel(project.getLevel());
			build.setPassChainUuid(project.getPassChainUuid());
			build.setFailChainUuid(project.getFailChainUuid());
			request(store, build, req);
			// The build runs in its own copy of the environment asked for, else the project's.
			String envUuid = TextUtils.isEmpty(req.getString("env.uuid")) ? project.getEnvironmentUuid() : req.getString("env.uuid");
			if (!TextUtils.isEmpty(envUuid)) {
				build.setBuildEnvironmentUuid(ServersHandler.newBuildEnvironment(store, envUuid, user).getUuid());
			}
			if (req.getCommand() == APIConstants.COMMAND_BUILD_FIRE) {
				fire(build);
			}
			store.put(build, user);
			return answer("build.DBO", build);
		}
		case APIConstants.COMMAND_BUILD_FIRE_EXISTING: {
			BuildDBO build = ObjectStore.copy(build(store, req.getString("build.uuid")));
			if (build.getState() != BuildDBO.State.INCOMPLETE) {
				throw APIException.invalid(BuildDBO.TYPE_KEY, "State");
			}
			fire(build);
			store.put(build, user);
			return answer("build.DBO", build);
		}
		case APIConstants.COMMAND_BUILD_UPD_REQ:
		case APIConstants.COMMAND_BUILD_REPREPARE: {
			BuildDBO build = ObjectStore.copy(build(store, req.getString("build.uuid")));
			request(store, build, req);
			store.put(build, user);
			return answer("build.DBO", build);
		}
		case APIConstants.COMMAND_BUILD_UPD_CLASS: {
			BuildDBO build = ObjectStore.copy(build(store, req.getString("build.uuid")));
			build.setBuildClassUuid(buildClass(store, req.getString("class.uuid")).getUuid());
			store.put(build, user);
			return new LinkedHashMap<>();
		}
		case APIConstants.COMMAND_BUILD_FIND_PID:
			return answer("build.LIST", buildsOf(store, req.getString("build.project.uuid")));
		case APIConstants.COMMAND_BUILD_CANCEL: {
			BuildDBO build = ObjectStore.copy(build(store, req.getString("build.uuid")));
			switch (build.getState()) {
			case INCOMPLETE:
			case WAITING:
			case PENDING:
			case RUNNING:
				build.setCancellation(true);
				build.setState(BuildDBO.State.COMPLETED);
				build.setResult(BuildDBO.Result.FAILED);
				build.setDuration(now() - build.getStartTime());
				store.put(build, user);
				return new LinkedHashMap<>();
			default:
				throw APIException.invalid(BuildDBO.TYPE_KEY, "State");
			}
		}
		case APIConstants.COMMAND_BUILD_LOCK: {
			// A completed build is locked against purging; the 'U' flag unlocks it.
			BuildDBO build = ObjectStore.copy(build(store, req.getString("build.uuid")));
			boolean unlock = req.isSet(BuildDBO.FLAG_UNLOCK);
			if (build.getState() != (unlock ? BuildDBO.State.LOCKED : BuildDBO.State.COMPLETED)) {
				throw APIException.invalid(BuildDBO.TYPE_KEY, "State");
			}
			build.setState(unlock ? BuildDBO.State.COMPLETED : BuildDBO.State.LOCKED);
			store.put(build, user);
			return new LinkedHashMap<>();
		}
		case APIConstants.COMMAND_BUILD_PURGE: {
			// Only a completed build that is not locked is purged: it goes with all it holds.
			BuildDBO build = build(store, req.getString("build.uuid"));
			if (build.getState() != BuildDBO.State.COMPLETED) {
				throw APIException.invalid(BuildDBO.TYPE_KEY, "State");
			}
			removeBuild(store, build, user);
			BuildDBO purge = ObjectStore.copy(build);
			purge.setProcess(BuildDBO.Process.PURGE);
			return answer("build.DBO", purge);
		}

		// ---------------------------------------------------- what the engine wrote for a build
		case APIConstants.COMMAND_RESULT_FIND_BID: {
			boolean withCommand = req.isSet('C');
			List<ResultDBO> results = new ArrayList<>();
			for (ResultDBO result : store.list(ResultDBO.class)) {
				if (same(result.getBuildUuid(), req.getString("build.uuid"))) {
					ResultDBO sent = ObjectStore.copy(result);
					if (!withCommand) {
						sent.setCommandText(null);
					}
					results.add(sent);
				}
			}
			return answer("result.LIST", results);
		}
		case APIConstants.COMMAND_LOG_FIND_RESULT: {
			List<LogDBO> logs = new ArrayList<>();
			for (LogDBO log : store.list(LogDBO.class)) {
				if (same(log.getResultUuid(), req.getString("result.uuid"))) {
					logs.add(log);
				}
			}
			logs.sort(Comparator.comparingInt(LogDBO::getLineSequence));
			return answer("log.LIST", logs);
		}
		case APIConstants.COMMAND_LOG_STREAM_FILTERED: {
			// The same rows as the filtered find; this stand-in sends them in one response.
			APIRequest find = new APIRequest(APIConstants.COMMAND_LOG_FIND_FILTERED);
			find.putAll(req);
			return store.handle(session, find);
		}
		case APIConstants.COMMAND_NOTE_FIND_TARGET: {
			List<NoteDBO> notes = new ArrayList<>();
			for (NoteDBO note : store.list(NoteDBO.class)) {
				if (same(note.getTargetId(), req.getString("note.target.uuid"))) {
					notes.add(note);
				}
			}
			return answer("note.LIST", notes);
		}
		case APIConstants.COMMAND_BOM_MANIFEST_FIND_BUILD:
		case APIConstants.COMMAND_BOM_MANIFEST_FIND_RESULT: {
			List<BOMManifestDBO> found = new ArrayList<>();
			for (BOMManifestDBO dbo : store.list(BOMManifestDBO.class)) {
				if (req.containsKey("build.uuid") ? same(dbo.getBuildUuid(), req.getString("build.uuid"))
						: same(dbo.getResultUuid(), req.getString("result.uuid"))) {
					found.add(dbo);
				}
			}
			return answer("bommanifest.LIST", found);
		}
		case APIConstants.COMMAND_BOM_SCANDATA_FIND_BUILD:
		case APIConstants.COMMAND_BOM_SCANDATA_FIND_RESULT: {
			List<BOMScanDataDBO> found = new ArrayList<>();
			for (BOMScanDataDBO dbo : store.list(BOMScanDataDBO.class)) {
				if (req.containsKey("build.uuid") ? same(dbo.getBuildUuid(), req.getString("build.uuid"))
						: same(dbo.getResultUuid(), req.getString("result.uuid"))) {
					found.add(dbo);
				}
			}
			return answer("bomscandata.LIST", found);
		}
		case APIConstants.COMMAND_BOM_CATEGORY_FIND_BUILD: {
			List<BOMCategoryDataDBO> found = new ArrayList<>();
			for (BOMCategoryDataDBO dbo : store.list(BOMCategoryDataDBO.class)) {
				if (same(dbo.getBuildUuid(), req.getString("build.uuid"))) {
					found.add(dbo);
				}
			}
			return answer("bomcategorydata.LIST", found);
		}

		// ------------------------------------------------- snapshots, tag variables, adaptor links
		case APIConstants.COMMAND_SNAPSHOT_ADD: {
			SnapshotDBO snapshot = new SnapshotDBO();
			snapshot.setName(req.getString("snapshot.name"));
			snapshot.setComment(req.getString("snapshot.comment"));
			snapshot.setCreated(now());
			snapshot.setUserUuid(user);
			store.put(snapshot, user);
			return answer("snapshot.DBO", snapshot);
		}
		case APIConstants.COMMAND_SNAPSHOT_UPDATE_VALUES: {
			SnapshotDBO snapshot = ObjectStore.copy(store.held(SnapshotDBO.class, req.getString("snapshot.uuid")));
			snapshot.setName(req.getString("snapshot.name"));
			snapshot.setComment(req.getString("snapshot.comment"));
			store.put(snapshot, user);
			return answer("snapshot.DBO", snapshot);
		}
		case APIConstants.COMMAND_SNAPSHOT_CLOBBER: {
			// The snapshot goes with the projects taken in it.
			SnapshotDBO snapshot = store.held(SnapshotDBO.class, req.getString("snapshot.uuid"));
			for (ProjectDBO project : store.list(ProjectDBO.class)) {
				if (snapshot.getUuid().equals(project.getSnapshotUuid())) {
					APIRequest clobber = new APIRequest(APIConstants.COMMAND_PROJ_CLOBBER);
					clobber.put("project.uuid", project.getUuid());
					answer(store, session, clobber);
				}
			}
			store.delete(SnapshotDBO.class, snapshot.getUuid(), user);
			return new LinkedHashMap<>();
		}
		case APIConstants.COMMAND_TAGVAR_DEL_UUID:
			store.delete(TagVarDBO.class, store.held(TagVarDBO.class, req.getString("tagvar.uuid")).getUuid(), user);
			return new LinkedHashMap<>();
		case APIConstants.COMMAND_LINK_FIND_PID:
		case APIConstants.COMMAND_LINK_FIND_ADAPTOR_UUID:
		case APIConstants.COMMAND_LINK_FIND_PRJ_IFACE_UUID: {
			List<ScopeDBO> found = new ArrayList<>();
			for (ScopeDBO scope : store.list(ScopeDBO.class)) {
				if ((!req.containsKey("project.uuid") || same(scope.getProjectUuid(), req.getString("project.uuid")))
						&& (!req.containsKey("interface.uuid") || same(scope.getInterfaceUuid(), req.getString("interface.uuid")))) {
					found.add(scope);
				}
			}
			Map<String, Object> resp = found.isEmpty() ? new LinkedHashMap<>() : answer("scope.DBO", found.get(0));
			resp.put("scope.LIST", found);
			return resp;
		}
		case APIConstants.COMMAND_LINK_ACTIVE: {
			ScopeDBO scope = ObjectStore.copy(store.held(ScopeDBO.class, req.getString("scope.uuid")));
			scope.setActive(ScopeDBO.Active.fromObject(req.get("scope.active")));
			store.put(scope, user);
			return new LinkedHashMap<>();
		}
		case APIConstants.COMMAND_ADAPTOR_LIST_TEMPLATES:
			return answer("interface.template.id.LIST", new ArrayList<>(templates().keySet()));
		case APIConstants.COMMAND_ADAPTOR_FIND_TEMPLATE: {
			String uuid = templateUuid(String.valueOf(req.getString("interface.template.name")));
			return templates().containsKey(uuid) ? answer("interface.template.id", uuid) : new LinkedHashMap<>();
		}
		case APIConstants.COMMAND_ADAPTOR_FIND_TEMPLATE_NAME:
		case APIConstants.COMMAND_ADAPTOR_FIND_TEMPLATE_PAYLOAD_BY_UUID: {
			File template = templates().get(req.getString("interface.template.id"));
			if (template == null) {
				return new LinkedHashMap<>();
			}
			if (req.getCommand() == APIConstants.COMMAND_ADAPTOR_FIND_TEMPLATE_NAME) {
				return answer("interface.template.name", template.getName());
			}
			try {
				return answer("interface.template.payload", new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8));
			} catch (IOException ioe) {
				throw APIException.unexpected(ioe);
			}
		}
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------------ adaptor templates

	/** The adaptor templates: the files of the server's templates folder (none without one), by uuid. */
	private Map<String, File> templates() {
		File[] files = (server.getTemplates() != null) ? server.getTemplates().listFiles(File::isFile) : null;
		Map<String, File> templates = new LinkedHashMap<>();
		for (File file : (files != null) ? files : new File[0]) {
			templates.put(templateUuid(file.getName()), file);
		}
		return templates;
	}

	/** A template's uuid, made from its name. */
	private static String templateUuid(String name) {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
	}

	// ----------------------------------------------------------------------------------- builds

	/** The entries of a fire, create or request change that set the build's request (but its environment). */
	private static void request(ObjectStore store, BuildDBO build, APIRequest req) throws APIException {
		if (!TextUtils.isEmpty(req.getString("selector.uuid"))) {
			build.setSelectorId(req.getString("selector.uuid"));
		}
		if (!TextUtils.isEmpty(req.getString("class.uuid"))) {
			build.setBuildClassUuid(buildClass(store, req.getString("class.uuid")).getUuid());
		}
		if (!TextUtils.isEmpty(req.getString("build.tag"))) {
			build.setTag(req.getString("build.tag"));
		}
		if (req.getInt("build.level", 0) > 0) {
			build.setLevel(req.getInt("build.level", 0));
		}
	}

	/** Fired, the build waits for an engine to run it; this stand-in has none. */
	private static void fire(BuildDBO build) {
		build.setState(BuildDBO.State.WAITING);
		build.setFired(now());
		build.setStartTime(now());
	}

	/** Removes the build, its environment, what the engine wrote for it, and the notes on it. */
	private static void removeBuild(ObjectStore store, BuildDBO build, String user) {
		for (ResultDBO result : store.list(ResultDBO.class)) {
			if (build.getUuid().equals(result.getBuildUuid())) {
				for (LogDBO log : store.list(LogDBO.class)) {
					if (result.getUuid().equals(log.getResultUuid())) {
						store.delete(LogDBO.class, log.getUuid(), user);
					}
				}
				store.delete(ResultDBO.class, result.getUuid(), user);
			}
		}
		for (BOMManifestDBO dbo : store.list(BOMManifestDBO.class)) {
			if (build.getUuid().equals(dbo.getBuildUuid())) {
				store.delete(BOMManifestDBO.class, dbo.getUuid(), user);
			}
		}
		for (BOMScanDataDBO dbo : store.list(BOMScanDataDBO.class)) {
			if (build.getUuid().equals(dbo.getBuildUuid())) {
				store.delete(BOMScanDataDBO.class, dbo.getUuid(), user);
			}
		}
		for (BOMCategoryDataDBO dbo : store.list(BOMCategoryDataDBO.class)) {
			if (build.getUuid().equals(dbo.getBuildUuid())) {
				store.delete(BOMCategoryDataDBO.class, dbo.getUuid(), user);
			}
		}
		for (NoteDBO note : store.list(NoteDBO.class)) {
			if (build.getUuid().equals(note.getTargetId())) {
				store.delete(NoteDBO.class, note.getUuid(), user);
			}
		}
		String envUuid = build.getBuildEnvironmentUuid();
		if (!TextUtils.isEmpty(envUuid)) {
			for (BuildEnvironmentDBO env : store.list(BuildEnvironmentDBO.class)) {
				if (envUuid.equals(env.getUuid()) || envUuid.equals(env.getRootBuildEnvironmentUuid())) {
					for (BuildEnvironmentEntryDBO entry : store.list(BuildEnvironmentEntryDBO.class)) {
						if (env.getUuid().equals(entry.getBuildEnvironmentUuid())) {
							for (BuildEnvironmentEntryOptionDBO option : store.list(BuildEnvironmentEntryOptionDBO.class)) {
								if (entry.getUuid().equals(option.getBuildEnvEntryUuid())) {
									store.delete(BuildEnvironmentEntryOptionDBO.class, option.getUuid(), user);
								}
							}
							store.delete(BuildEnvironmentEntryDBO.class, entry.getUuid(), user);
						}
					}
					store.delete(BuildEnvironmentDBO.class, env.getUuid(), user);
				}
			}
		}
		store.delete(BuildDBO.class, build.getUuid(), user);
	}

	public static List<BuildDBO> buildsOf(ObjectStore store, String projectUuid) {
		List<BuildDBO> builds = new ArrayList<>();
		for (BuildDBO build : store.list(BuildDBO.class)) {
			if (same(build.getTargetUuid(), projectUuid)) {
				builds.add(build);
			}
		}
		return builds;
	}

	// ------------------------------------------------------------------------------- projects

	/**
	 * YES while a build of the project has not completed, CHAIN where a project, step or build
	 * class runs it as a chain, else NO; with the messages asked for, one for each use (all uses,
	 * or the first).
	 */
	private static Map<String, Object> inUse(ObjectStore store, APIRequest req) throws APIException {
		ProjectDBO project = project(store, req.getString("project.uuid"));
		String uuid = project.getUuid();
		boolean all = req.getBoolean("project.INUSE", false);
		List<MessageDBO> uses = new ArrayList<>();
		ProjectDBO.InUse inUse = ProjectDBO.InUse.NO;
		for (BuildDBO build : buildsOf(store, uuid)) {
			BuildDBO.State state = build.getState();
			if (state == BuildDBO.State.INCOMPLETE || state == BuildDBO.State.WAITING || state == BuildDBO.State.PENDING
					|| state == BuildDBO.State.RUNNING) {
				inUse = ProjectDBO.InUse.YES;
				uses.add(use(uuid, build));
			}
		}
		List<DBObject> chains = new ArrayList<>();
		for (ProjectDBO other : store.list(ProjectDBO.class)) {
			if (uuid.equals(other.getPassChainUuid()) || uuid.equals(other.getFailChainUuid())) {
				chains.add(other);
			}
		}
		for (StepDBO step : store.list(StepDBO.class)) {
			if (uuid.equals(step.getPassChainUuid()) || uuid.equals(step.getFailChainUuid())
					|| uuid.equals(step.getInlineChainUuid()) || uuid.equals(step.getElseInlineUuid())) {
				chains.add(step);
			}
		}
		for (BuildClassDBO buildClass : store.list(BuildClassDBO.class)) {
			if (uuid.equals(buildClass.getEnterChainProjectUuid()) || uuid.equals(buildClass.getExitChainProjectUuid())
					|| uuid.equals(buildClass.getPurgeChainProjectUuid())) {
				chains.add(buildClass);
			}
		}
		if (!chains.isEmpty() && inUse == ProjectDBO.InUse.NO) {
			inUse = ProjectDBO.InUse.CHAIN;
		}
		for (DBObject user : chains) {
			uses.add(use(uuid, user));
		}
		Map<String, Object> resp = answer("project.INUSE", inUse.name());
		if (req.getBoolean("project.INUSE.MSGS", false)) {
			List<Object[]> msgs = new ArrayList<>();
			for (MessageDBO msg : (all || uses.isEmpty()) ? uses : uses.subList(0, 1)) {
				msgs.add(msg.toArray());
			}
			resp.put("project.INUSE.MSGS", msgs.toArray());
		}
		return resp;
	}

	private static MessageDBO use(String projectUuid, DBObject user) {
		return APIException.inuse(ProjectDBO.TYPE_KEY, projectUuid, user.getTypeKey(), ObjectStore.keyOf(user)).getMessageObject();
	}

	/** The project's steps, by their ordinal. */
	public static List<StepDBO> stepsOf(ObjectStore store, String projectUuid) {
		List<StepDBO> steps = new ArrayList<>();
		for (StepDBO step : store.list(StepDBO.class)) {
			if (same(step.getProjectUuid(), projectUuid)) {
				steps.add(step);
			}
		}
		steps.sort(Comparator.comparingInt(StepDBO::getStepOrdinal));
		return steps;
	}

	/** Gives the steps the ordinals 1, 2, ... in their list order; a changed step is stored. */
	private static void renumber(ObjectStore store, List<StepDBO> steps, String user) {
		for (int i = 0; i < steps.size(); i++) {
			if (steps.get(i).getStepOrdinal() != i + 1) {
				StepDBO step = ObjectStore.copy(steps.get(i));
				step.setStepOrdinal(i + 1);
				store.put(step, user);
			}
		}
	}

	/** A project answer of the store, with its steps in the order of their ordinals. */
	private static Map<String, Object> stepsInOrder(Map<String, Object> resp) {
		if (resp != null && resp.get("step.LIST") instanceof List) {
			List<StepDBO> steps = new ArrayList<>((List<StepDBO>) resp.get("step.LIST"));
			steps.sort(Comparator.comparingInt(StepDBO::getStepOrdinal));
			resp.put("step.LIST", steps);
		}
		return resp;
	}

	// -------------------------------------------------------------------------------- helpers

	private static ProjectDBO project(ObjectStore store, String uuid) throws APIException {
		return store.held(ProjectDBO.class, uuid);
	}

	private static StepDBO step(ObjectStore store, String uuid) throws APIException {
		return store.held(StepDBO.class, uuid);
	}

	private static BuildDBO build(ObjectStore store, String uuid) throws APIException {
		return store.held(BuildDBO.class, uuid);
	}

	private static BuildClassDBO buildClass(ObjectStore store, String uuid) throws APIException {
		return store.held(BuildClassDBO.class, uuid);
	}

	private static boolean same(String held, String sent) {
		return held != null && held.equals(sent);
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	private static Map<String, Object> answer(String key, Object value) {
		Map<String, Object> resp = new LinkedHashMap<>();
		resp.put(key, value);
		return resp;
	}
}
