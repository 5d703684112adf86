/*
 * Checks that the codes DAO reads lookup codes by type from a database created in a temp
 * directory. The STATE type yields eight codes, the first being AZ with the description Arizona,
 * and an unknown type yields an empty list.
 */
package org.brinorel.qms.lookup.dataaccess;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.brinorel.qms.database.service.DatabaseService;
import org.brinorel.qms.lookup.data.objects.Code;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shipped lookup codes, read by type from a new database. */
class CodesDAOTest {

	@TempDir
	Path dir;

	@AfterEach
	void clear() {
		// Cleared after each test so that this database path does not carry over to other tests in
		// the same JVM.
		System.clearProperty(DatabaseService.DATABASE_KEY);
	}

	@Test
	void codesOfOneType() throws Exception {
		System.setProperty(DatabaseService.DATABASE_KEY, dir.resolve("qms").toString());
		List<Code> states = DataLookupObjectFactory.getCodesDAO("STATE").getAllCodes();
		assertEquals(8, states.size());
		assertEquals("AZ", states.get(0).getCode());
		assertEquals("Arizona", states.get(0).getDescription());
		assertTrue(DataLookupObjectFactory.getCodesDAO("NONE").getAllCodes().isEmpty());
	}
}
