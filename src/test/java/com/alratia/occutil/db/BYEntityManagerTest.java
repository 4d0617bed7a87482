/*
 * Wraps the PostgreSQL factory in BYEntityManagerFactory and gives it a handler that records every
 * RuntimeException passed to it. It then checks two things: ordinary JPA calls work through the
 * wrapped manager, and failing calls go to the handler and return a default value instead of
 * throwing. The setup empties occ_person before making the wrapper. The teardown removes the
 * handler, rolls back any open transaction and closes the manager.
 */
package com.alratia.occutil.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The BY wrappers: JPA through the wrappers, every failure through one handler. */
public class BYEntityManagerTest {
	/**
	 * The tests count the entries in this list to see how many failures reached the handler.
	 */
	private final List<RuntimeException> handled = new ArrayList<RuntimeException>();
	private BYEntityManagerFactory factory;
	private EntityManager em;

	@Before
	public void open() {
		DbSupport.clear(DbSupport.emf("POSTGRESQL"));
		factory = new BYEntityManagerFactory(DbSupport.emf("POSTGRESQL"));
		factory.setAbstractEntityException(new EntityExceptionEvent() {
			@Override
			public void dealException(RuntimeException e) {
				handled.add(e);
			}
		});
		em = factory.createEntityManager();
	}

	@After
	public void close() {
		factory.setAbstractEntityException(null);
		if (em.getTransaction().isActive()) {
			em.getTransaction().rollback();
		}
		em.close();
	}

	@Test
	public void jpaWorksThroughTheWrappers() {
		assertTrue(em instanceof BYEntityManager);
		assertTrue(factory.isOpen());
		em.getTransaction().begin();
		em.persist(new Person(1, "张三", null, true));
		em.persist(new Person(2, "李四", null, false));
		em.getTransaction().commit();
		// After the clear, find has to load the row from the database rather than from the
		// persistence context.
		em.clear();

		assertEquals("张三", em.find(Person.class, 1).getName());
		em.getTransaction().begin();
		Person merged = em.merge(new Person(2, "李四", "改", false));
		assertTrue(em.contains(merged));
		em.remove(em.find(Person.class, 1));
		em.getTransaction().commit();

		assertEquals(1, em.createQuery("select p from Person p").getResultList().size());
		assertEquals("改", em.createNativeQuery("select note from occ_person where id = 2").getSingleResult());
		Person p = (Person) em.createNamedQuery("Person.byName").setParameter("name", "李四").getSingleResult();
		assertEquals(Integer.valueOf(2), p.getId());
		em.getTransaction().begin();
		assertEquals(1, em.createQuery("delete from Person p where p.id = :id").setParameter("id", 2).executeUpdate());
		em.getTransaction().commit();
		// Every call above succeeded, so the handler must have received nothing.
		assertTrue(handled.isEmpty());
	}

	@Test
	public void failuresReachTheHandlerAndGiveDefaults() {
		// A failing native query returns null, a single-result query that matches no row returns
		// null, and a failing update returns 0. Together they account for the three handled
		// exceptions counted below.
		assertNull(em.createNativeQuery("select * from no_such_table").getResultList());
		assertNull(em.createQuery("select p from Person p where p.id = -1").getSingleResult());
		em.getTransaction().begin();
		assertEquals(0, em.createNativeQuery("update no_such_table set x = 1").executeUpdate());
		em.getTransaction().rollback();
		assertEquals(3, handled.size());

		em.getTransaction().begin();
		em.persist(new Person(3, "王五", null, true));
		em.getTransaction().commit();
		// Clearing detaches Person 3, so the duplicate id is rejected at commit rather than by
		// persist. That failed commit is the fourth handled exception, and it leaves no
		// transaction active.
		em.clear();
		em.getTransaction().begin();
		em.persist(new Person(3, "重复", null, true));
		em.getTransaction().commit();
		assertEquals(4, handled.size());
		assertFalse(em.getTransaction().isActive());
		for (RuntimeException e : handled) {
			assertTrue(e instanceof PersistenceException);
		}
	}
}
