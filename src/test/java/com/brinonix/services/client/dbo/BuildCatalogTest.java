/*
 * Logs in over XML once and covers catalog objects tied to builds and projects. billsOfMaterials
 * fires a build and writes manifest, scan and category records straight into the server's
 * ObjectStore, as the engine would. It reads them back through the client finders and shows that
 * purging the build removes them. snapshotsClassesTagsAndLinks takes snapshots, build classes, tag
 * variables and adaptor links through create, update, find and delete. The template test points
 * the server at a temporary folder and reads one file back by name and id. Depending on the
 * finder, no match shows as null or as an empty list, and the assertions check which.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.dbo.BOMCategoryDataDBO;
import com.brinonix.services.common.dbo.BOMManifestDBO;
import com.brinonix.services.common.dbo.BOMScanDataDBO;
import com.brinonix.services.common.dbo.ScopeDBO;
import com.brinonix.services.server.store.ObjectStore;

/** Bills of materials, snapshots, build classes, tag variables, adaptor links and templates. */
class BuildCatalogTest {
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.XML);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	@Test
	void billsOfMaterials() throws Exception {
		Build build = ProjectsTest.project(conn, "With BOM", "make").fire();
		// Before any record is written, the manifest finder returns null rather than an empty
		// list.
		assertNull(BOMManifest.findByBuildUuid(conn, build.getUuid()));
		// The engine records what a build used.
		ObjectStore store = ObjectStore.of(support.getServer());
		BOMManifestDBO manifest = new BOMManifestDBO();
		manifest.setBuildUuid(build.getUuid());
		manifest.setName("server");
		manifest.setPropertyName("os");
		manifest.setPropertyValue("Linux");
		store.put(manifest, null);
		BOMScanDataDBO scan = new BOMScanDataDBO();
		scan.setBuildUuid(build.getUuid());
		scan.setPath("/src");
		store.put(scan, null);
		BOMCategoryDataDBO category = new BOMCategoryDataDBO();
		category.setBuildUuid(build.getUuid());
		category.setCategoryName("Libraries");
		BOMCategoryDataDBO.BOMSection section = new BOMCategoryDataDBO.BOMSection();
		// The section key "s1" ties the pieces together: addSection stores the section under it,
		// and the row data refers to it.
		section.setUuid("s1");
		section.setSectionName("Java");
		// Column order sets value order, so the row's value at index 0 belongs to the "Name"
		// column.
		section.setColumns(new BOMCategoryDataDBO.BOMField[] { new BOMCategoryDataDBO.BOMField("c1", "Name") });
		category.addSection("s1", section);
		category.addRowData(new BOMCategoryDataDBO.BOMRowData("s1", new String[] { "icu4j" }));
		store.put(category, null);

		assertEquals("Linux", BOMManifest.findByBuildUuid(conn, build.getUuid()).get(0).getPropertyValue());
		assertEquals("/src", BOMScanData.findByBuildUuid(conn, build.getUuid()).get(0).getPath());
		BOMCategoryData libraries = BOMCategoryData.findByBuildUuid(conn, build.getUuid()).get(0);
		assertEquals("Name", libraries.getSection("s1").getColumns()[0].getColumnName());
		assertEquals("icu4j", libraries.getRowData().get(0).getColumnValues()[0]);
		build.cancel();
		build.purge();
		// After cancel and purge, the manifest finder returns null again, so the BOM records went
		// with the build.
		assertNull(BOMManifest.findByBuildUuid(conn, build.getUuid()));
	}

	@Test
	void snapshotsClassesTagsAndLinks() throws Exception {
		Snapshot snapshot = Snapshot.createSnapshot(conn, "Release 1", "before the freeze");
		assertEquals("before the freeze", Snapshot.findByName(conn, "Release 1").getComment());
		// Renames the snapshot and replaces its comment by UUID; the UUID stays the same.
		Snapshot.updateSnapshot(conn, snapshot.getUuid(), "Release 1.0", "frozen");
		assertEquals("frozen", Snapshot.findByUuid(conn, snapshot.getUuid()).getComment());
		assertTrue(Snapshot.findPage(conn, 0, 10).stream().anyMatch(s -> s.getName().equals("Release 1.0")));
		Snapshot.delete(conn, snapshot.getUuid());
		// With no snapshots left, findPage returns null, not an empty list.
		assertNull(Snapshot.findPage(conn, 0, 10));
		assertNull(Snapshot.findByUuid(conn, snapshot.getUuid()));
		// An empty UUID is refused with an APIException.
		assertThrows(APIException.class, () -> Snapshot.updateSnapshot(conn, "", "x", "y"));

		BuildClass nightly = new BuildClass(conn);
		nightly.setName("Nightly");
		nightly.setMaxBuilds(3);
		nightly.create();
		nightly.setMaxBuilds(5);
		// The update carries the new maximum, 3 to 5, which the lookup by name then reads back.
		nightly.update();
		assertEquals(5, BuildClass.findByName(conn, "Nightly").getMaxBuilds());
		BuildClass.deleteByName(conn, "Nightly");
		assertNull(BuildClass.findByName(conn, "Nightly"));
		// A second delete by name and a delete through the stale object are both refused.
		assertThrows(APIException.class, () -> BuildClass.deleteByName(conn, "Nightly"));
		assertThrows(APIException.class, nightly::delete);

		Project project = ProjectsTest.project(conn, "Tagged", "make");
		TagVar tag = new TagVar(conn);
		tag.setProjectUuid(project.getUuid());
		tag.setName("B");
		tag.setSequence(1);
		tag.setValue(41);
		tag.create();
		tag.setValue(42);
		tag.update();
		assertEquals(42, TagVar.findByProjectUuidAndTagName(conn, project.getUuid(), "B").getValue());
		// The same tag is found by name "B" and by sequence 1.
		assertEquals(tag.getUuid(), TagVar.findByProjectUuidAndSequence(conn, project.getUuid(), 1).getUuid());
		tag.delete();
		assertTrue(TagVar.findByProjectUuid(conn, project.getUuid()).isEmpty());
		// After delete, the per-project finder returns an empty list while findByUuid returns
		// null.
		assertNull(TagVar.findByUuid(conn, tag.getUuid()));

		Adaptor adaptor = new Adaptor(conn);
		adaptor.setAdaptorName("Tracker");
		adaptor.create();
		AdaptorLink link = new AdaptorLink(conn);
		link.setName("Tracker link");
		link.setProjectUuid(project.getUuid());
		// The link names its adaptor by name, yet the lookup by project and adaptor UUID below
		// finds it, so the adaptor is resolved from that name.
		link.setAdaptorName("Tracker");
		link.create();
		assertEquals(link.getUuid(), AdaptorLink.findByProjectAndAdaptorUuid(conn, project.getUuid(), adaptor.getUuid()).getUuid());
		link.deactivate();
		// A deactivated link is still found, with active set to NO.
		assertEquals(ScopeDBO.Active.NO, AdaptorLink.findByUuid(conn, link.getUuid()).getActive());
		assertEquals("Tracker", AdaptorLink.findByProjectUuid(conn, project.getUuid()).get(0).getAdaptorName());
		link.delete();
		// After the link is deleted, the adaptor has no links left.
		assertTrue(AdaptorLink.findByAdaptorUuid(conn, adaptor.getUuid()).isEmpty());
	}

	@Test
	void adaptorTemplatesFromTheServersFolder(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("jira.xml"), "<jira/>");
		// The server reads templates from this folder, and each file name serves as a template's
		// name.
		support.getServer().setTemplates(dir.toFile());
		String uuid = Adaptor.findTemplateUuidByName(conn, "jira.xml");
		// The folder holds one file, so the id list is exactly the one UUID.
		assertEquals(List.of(uuid), Adaptor.listTemplateIds(conn));
		assertEquals("jira.xml", Adaptor.findTemplateNameByUuid(conn, uuid));
		assertEquals("<jira/>", Adaptor.findTemplatePayloadByUuid(conn, uuid));
		assertNull(Adaptor.findTemplateUuidByName(conn, "none.xml"));
		// An unknown name and an unknown id both give null rather than an error.
		assertNull(Adaptor.findTemplatePayloadByUuid(conn, "no-such-template"));
	}
}
