/*
 * Round-trips a project through an export file and checks that a tab in its tag and a newline in
 * its step command survive. The project is created, exported, and written to a temporary file. It
 * is then imported twice through importBack, which uploads the file and polls the import worker
 * until it stops. Store type N must add a copy named "Alpha (2)", and the worker log must name the
 * copy's UUID. Store type R must overwrite the original so its changed tag reverts, still leaving
 * two projects. Store type X must raise an APIException.
 */
package com.brinonix.services.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.dbo.Project;
import com.brinonix.services.client.dbo.Step;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;

/** A project exported to a file, and imported back beside itself (N) and over itself (R). */
class ExportImportTest {
	/**
	 * JUnit makes a fresh directory for each test; both the export file and the fetched worker log
	 * are written here.
	 */
	@TempDir
	Path dir;

	@Test
	void exportImportJob() throws Exception {
		try (ClientTestSupport support = ClientTestSupport.start()) {
			APIClientConnection conn = support.login(Protocol.JSON);
			Project project = new Project(conn);
			project.setName("Alpha");
			project.setTag("a\tb");
			Step step = new Step(conn);
			step.setCommandText("make\nmake test");
			project.addStep(step);
			project.create();
			File file = dir.resolve("export.txt").toFile();
			Map<String, String> options = Map.of("export.type", "project", "export.id", project.getUuid());
			// exportFile answers with the id of a server-side file under export.fileid, and
			// writeExportedFile downloads that file to the local path.
			conn.writeExportedFile(file.getPath(), conn.exportFile(options, null).getString("export.fileid"));

			String worker = importBack(conn, file, "N");
			// Looked up by the expected clash name, then fetched again by UUID so that its steps
			// can be read.
			Project copy = Project.findByUuid(conn, Project.findByName(conn, "Alpha (2)").getUuid());
			assertEquals("a\tb", copy.getTag());
			assertEquals("make\nmake test", copy.getSteps().get(0).getCommandText());
			File log = dir.resolve("log.txt").toFile();
			// Reads the worker's log from offset 0 into a file, because the importer reports the
			// UUID it gave the new project there.
			conn.fetchCLILog(worker, 0, log.getPath());
			assertTrue(Files.readString(log.toPath()).contains("added as " + copy.getUuid()));

			// The tag is changed before the R import so that the overwrite shows up as the tag
			// going back to "a\tb".
			project.setTag("changed");
			project.update();
			importBack(conn, file, "R");
			assertEquals("a\tb", Project.findByUuid(conn, project.getUuid()).getTag());
			// Two projects: the original and the N copy; the R import added none.
			assertEquals(2, Project.findAll(conn).size());
			assertThrows(APIException.class, () -> importBack(conn, file, "X"));
		}
	}

	/** Sends the file, imports it and waits for the worker to complete; its id. */
	private static String importBack(APIClientConnection conn, File file, String storeType) throws Exception {
		String worker;
		try (InputStream in = new FileInputStream(file)) {
			// The upload answers with the worker id under cli.workerid. The stream is closed as
			// soon as the upload returns, before any polling.
			worker = conn.importFile(file.getName(), (int) file.length(), in, Map.of("import.storetype", storeType)).getString("cli.workerid");
		}
		String status;
		// Polls every 50 ms. Any status other than WORKING ends the loop, but only COMPLETE passes
		// the assertion after it.
		while ((status = conn.checkCLIStatus(worker, 0).getString("cli.status")).equals("WORKING")) {
			Thread.sleep(50);
		}
		assertEquals("COMPLETE", status);
		return worker;
	}
}
