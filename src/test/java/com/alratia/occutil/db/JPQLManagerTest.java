/*
 * Runs JPQLManager's SQL and JPQL calls on PostgreSQL with parameter maps. The focus is
 * square-bracketed fragments, which stay in the statement only when their parameter has a non-null
 * value. The update calls leave a transaction open that the caller commits, and the teardown rolls
 * back whatever is still open. The tests also check the results for a null manager, an empty
 * statement and a failing statement.
 */
package com.alratia.occutil.db;

import static com.alratia.occutil.db.DbSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** JPQLManager's optional fragments and queries on PostgreSQL. */
public class JPQLManagerTest {
	private final JPQLManager jm = new JPQLManager();
	private EntityManagerFactory emf;
	private EntityManager em;

	@Before
	public void open() {
		emf = DbSupport.emf("POSTGRESQL");
		DbSupport.clear(emf);
		em = emf.createEntityManager();
	}

	@After
	public void close() {
		if (em.getTransaction().isActive()) {
			em.getTransaction().rollback();
		}
		em.close();
	}

	@Test
	public void bracketedFragmentsAreKeptOnlyWithTheirParameter() {
		String insert = "insert into occ_person(id, name, active) values (:id, :name, true)";
		// execSQL begins the transaction and leaves it open, which is why the commit below has
		// something to commit.
		assertEquals(1, jm.execSQL(insert, em, params("id", 1, "name", "张三")));
		assertEquals(1, jm.execSQL(insert, em, params("id", 2, "name", "李四")));
		em.getTransaction().commit();

		String query = "select name from occ_person where 1=1 [and id = :id] order by id";
		assertEquals(Arrays.asList("李四"), jm.execSQLQuery(query, em, params("id", 2)));
		// With id null the "[and id = :id]" fragment is dropped, so both rows come back.
		assertEquals(Arrays.asList("张三", "李四"), jm.execSQLQuery(query, em, params("id", null)));
		// With n null the note fragment is dropped; kept, it would have compared note with null.
		assertEquals(Arrays.asList("李四"), jm.execSQLQuery(
				"select name from occ_person where name = :name [and note = :n]", em, params("name", "李四", "n", null)));
		// The "[2]" array subscript holds no parameter, so it stays in the statement whether id is
		// set or not.
		query = "select name from occ_person where name = (array['张三','李四'])[2] [and id = :id]";
		assertEquals(Arrays.asList("李四"), jm.execSQLQuery(query, em, params("id", 2)));
		assertEquals(Arrays.asList("李四"), jm.execSQLQuery(query, em, params("id", null)));

		String update = "update Person p set p.note = :note where 1=1 [and p.id = :id]";
		assertEquals(1, jm.execJPQL(update, em, params("note", "一", "id", 1)));
		// With id null the fragment is dropped and both rows are updated, giving a count of 2.
		assertEquals(2, jm.execJPQL(update, em, params("note", "二", "id", null)));
		em.getTransaction().commit();

		List<?> found = jm.execJPAQuery("select p from Person p where p.note = '二' [and p.name = :name]", em, params("name", "李四"));
		assertEquals(1, found.size());
		assertEquals(Integer.valueOf(2), ((Person) found.get(0)).getId());
		// A null map drops the bracketed where clause, so both rows are returned.
		assertEquals(2, jm.execJPAQuery("select p from Person p [where p.name = :name]", em, null).size());
	}

	@Test
	public void missingManagerEmptyStatementAndFailure() {
		// With no manager, updates return -1 and queries return an empty list.
		assertEquals(-1, jm.execSQL("delete from occ_person", null, null));
		assertEquals(-1, jm.execJPQL("delete from Person", null, null));
		assertTrue(jm.execSQLQuery("select 1", null, null).isEmpty());
		assertTrue(jm.execJPAQuery("select p from Person p", null, null).isEmpty());
		assertEquals(0, jm.execSQL("", em, null));
		// A failing statement returns -2 and leaves its transaction active, which is why the next
		// line rolls it back.
		assertEquals(-2, jm.execSQL("update no_such_table set x = 1", em, null));
		em.getTransaction().rollback();
		assertEquals(-2, jm.execJPQL("update NoSuchEntity n set n.x = 1", em, null));
		assertTrue(jm.execSQLQuery("select * from no_such_table", em, null).isEmpty());
	}
}
