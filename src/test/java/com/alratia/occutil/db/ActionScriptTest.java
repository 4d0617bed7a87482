/*
 * Loads named groups of steps from an XML resource with Actions.loadActions, using paths such as
 * "/Config/Actions.Name=save", and runs them through ActionScript against PostgreSQL. Each test
 * then checks the return codes and the rows left in occ_person. The setup empties occ_person. The
 * em field is assigned inside each test, so the teardown can roll back and close whatever manager
 * that test made. The tests cover committed runs, error and stop codes, running without a commit,
 * query actions loaded from a stream, and the messages thrown for bad paths and files.
 */
package com.alratia.occutil.db;

import static com.alratia.occutil.db.DbSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Scripted actions: steps read from XML and run through ActionScript on PostgreSQL. */
public class ActionScriptTest {
	/**
	 * The same classpath resource is read as a file path through file() and as a stream in
	 * queryActionFromAStream.
	 */
	private static final String XML = "com/alratia/occutil/db/actions.xml";
	private EntityManagerFactory emf;
	private EntityManager em;

	@Before
	public void open() {
		emf = DbSupport.emf("POSTGRESQL");
		DbSupport.clear(emf);
	}

	@After
	public void close() {
		// pathErrorsAreThrown never creates a manager, so em stays null and there is nothing to
		// close.
		if (em == null) {
			return;
		}
		// A test that fails partway can leave a transaction open, and it must be rolled back
		// before close.
		if (em.getTransaction().isActive()) {
			em.getTransaction().rollback();
		}
		em.close();
	}

	private static String file() throws Exception {
		return new File(ActionScriptTest.class.getClassLoader().getResource(XML).toURI()).getPath();
	}

	private static HashMap<Integer, Action> load(String path) throws Exception {
		Actions actions = new Actions();
		// Asserting the success code here makes a failed load fail at this point rather than at a
		// later count or row check.
		assertEquals(Actions.XML_READ_SUCCESS, actions.loadActions(file(), path));
		return actions.getActions();
	}

	private List<?> names() {
		// The null map runs the statement with no parameters, and "order by id" fixes the order
		// for the list comparisons.
		return new JPQLManager().execSQLQuery("select name from occ_person order by id", em, null);
	}

	@Test
	public void stepsRunInOrderAndCommit() throws Exception {
		// Wrapping the factory makes createEntityManager hand back the wrapped manager, with the
		// database type set first.
		BYEntityManagerFactory by = new BYEntityManagerFactory(emf);
		by.setDbType("POSTGRESQL");
		em = by.createEntityManager();
		HashMap<Integer, Action> steps = load("/Config/Actions.Name=save");
		assertEquals(5, steps.size());
		// A full run returns 1 and commits, so the next line finds no active transaction. Only the
		// first row's values come from the map; "b" and the note "ten" come from later steps in
		// the group.
		assertEquals(1, new ActionScript(em).execActions(steps, params("id", 1, "name", "a")));
		assertFalse(em.getTransaction().isActive());
		assertEquals(Arrays.asList("a", "b"), names());
		assertEquals(Arrays.asList("ten"), new JPQLManager().execSQLQuery("select note from occ_person where id = 2", em, null));
	}

	@Test
	public void errorBreakRollsBackOrStops() throws Exception {
		em = emf.createEntityManager();
		ActionScript script = new ActionScript(em);
		// The broken group returns -1 and leaves no rows, so the steps that ran before the error
		// did not stay.
		assertEquals(-1, script.execActions(load("/Config/Actions.Name=broken"), null));
		assertTrue(names().isEmpty());

		// The stop group returns -4, yet the row "g" it wrote remains. Stopping does not undo the
		// earlier steps the way an error does.
		assertEquals(-4, script.execActions(load("/Config/Actions.Name=stop"), null));
		assertEquals(Arrays.asList("g"), names());
		// An empty map of steps returns 0.
		assertEquals(0, script.execActions(new HashMap<Integer, Action>(), null));
		em.getTransaction().begin();
		em.persist(new Person(50, "p", null, true));
		assertEquals(1, script.commitAction(1));
		// Clearing detaches the first Person 50. The second persist with the same id then fails
		// only at the database on commit, and commitAction reports that failure as -1.
		em.clear();
		em.getTransaction().begin();
		em.persist(new Person(50, "q", null, true));
		assertEquals(-1, script.commitAction(1));
	}

	@Test
	public void withoutCommitLeavesTheTransactionOpen() throws Exception {
		em = emf.createEntityManager();
		ActionScript script = new ActionScript(em);
		// This variant returns 1 like execActions but leaves the transaction active.
		assertEquals(1, script.execActionsWithoutCommit(load("/Config/Actions.Name=save"), params("id", 1, "name", "a")));
		assertTrue(em.getTransaction().isActive());
		// commitAction(-1) still returns 1, but none of the pending rows remain afterwards.
		assertEquals(1, script.commitAction(-1));
		assertTrue(names().isEmpty());
		assertEquals(-4, script.execActionsWithoutCommit(load("/Config/Actions.Name=stop"), null));
	}

	@Test
	public void queryActionFromAStream() throws Exception {
		em = emf.createEntityManager();
		ActionScript script = new ActionScript(em);
		// Only step 2 of the save group runs here. It puts in the row with id 2 and name "b" that
		// the query below finds.
		script.execSingleAction(load("/Config/Actions.Name=save").get(2), null);
		Actions actions = new Actions();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(XML)) {
			assertEquals(Actions.XML_READ_SUCCESS, actions.loadActions(in, "/Config/Actions.Name=query"));
		}
		Action names = (Action) actions.getActions().get(1);
		assertEquals(Arrays.asList("b"), script.queryAction(names, params("id", 2)));
		// Once the kind is set to 0, the same action returns an empty list.
		names.setKind(0);
		assertTrue(script.queryAction(names, null).isEmpty());
	}

	@Test
	public void pathErrorsAreThrown() throws Exception {
		Actions actions = new Actions();
		// Each pair holds a path and the exact message expected for it. A path without a leading
		// slash counts as having no root node.
		String[][] cases = { { "Config/Actions", "XML have not root node error" },
				{ "/Config/Missing", "XML node path error" }, { "/Config/Dup", "XML path not unique error" },
				{ "/Config/Actions.Name=zzz", "XML attribute [zzz] not exists error" } };
		for (String[] c : cases) {
			try {
				actions.loadActions(file(), c[0]);
				// fail throws an AssertionError, which is not a RuntimeException, so the catch
				// below cannot swallow a load that did not throw.
				fail(c[0]);
			} catch (RuntimeException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
		try {
			actions.loadActions(file() + ".missing", "/Config/Actions");
			fail("missing file");
		} catch (RuntimeException e) {
			assertEquals("XML file not exists error", e.getMessage());
		}
	}
}
