/*
 * Checks the callbacks a DBO's diff issues when it is compared with a changed clone. Recorder
 * turns each kind of callback into one text line, so a test can compare the whole ordered list at
 * once. Plain fields arrive through changed with both values, the name through changedTokenized,
 * and a password through changedSecure with no values at all.
 */
package com.brinonix.services.common.dbo.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.brinonix.services.common.dbo.ProjectDBO;
import com.brinonix.services.common.dbo.ServerAuthDBO;

/** DiffContext as the DBOs' diff methods drive it: what is reported as changed, and how. */
class DiffContextTest {

	/** Writes each callback as one line, e.g. "changed Level 1 -> 2". */
	static final class Recorder implements Diffable.DiffCallback {
		/**
		 * Lines are kept in callback order, and the tests compare them with List.equals, so both
		 * the order and the count matter.
		 */
		final List<String> lines = new ArrayList<>();

		@Override
		public void changed(String field, Object before, Object after) {
			lines.add("changed " + field + " " + before + " -> " + after);
		}

		@Override
		public void changedTokenized(String field, String before, String after) {
			lines.add("tokenized " + field + " " + before + " -> " + after);
		}

		@Override
		public void changedSecure(String field) {
			lines.add("secure " + field);
		}
	}

	@Test
	void reportsOnlyTheChangedFieldsOfAProject() {
		ProjectDBO before = new ProjectDBO();
		before.setUuid("p-1");
		before.setLevel(1);
		before.setName("App");
		before.setSelectorUuid("sel-1");
		// The clone starts equal to before, so only the fields set after it can differ.
		ProjectDBO after = before.clone();
		// The same uuid is set again to show that an unchanged value stays out of the list.
		after.setUuid("p-1");
		after.setLevel(2);
		after.setName(" App nightly ");
		after.setSelectorUuid("");

		Recorder rec = new Recorder();
		before.diff(after, rec);

		// the name is stored trimmed and an empty selector as null
		assertEquals(List.of("changed Level 1 -> 2", "tokenized Name App -> App nightly", "changed Selector sel-1 -> null"),
				rec.lines);
	}

	@Test
	void secretsAreReportedWithoutTheirValues() {
		ServerAuthDBO before = new ServerAuthDBO();
		before.setName("build");
		before.setPassword("old-secret");
		ServerAuthDBO after = before.clone();
		after.setPassword("new-secret");
		Recorder rec = new Recorder();
		before.diff(after, rec);
		// Neither old-secret nor new-secret appears in the line; only the field name is reported.
		assertEquals(List.of("secure Password"), rec.lines);
	}
}
