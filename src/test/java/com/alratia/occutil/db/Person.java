/*
 * JPA entity for occ_person, with a named query that looks people up by name. The id is set by the
 * caller because it has no generator. Note is stored as TEXT. The transient scratch field is
 * neither persisted nor serialised. Being Serializable lets the serialised-file test write it.
 */
package com.alratia.occutil.db;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/** The caller's entity for the database tests. */
@Entity
@Table(name = "occ_person")
@NamedQuery(name = "Person.byName", query = "select p from Person p where p.name = :name")
public class Person implements Serializable {
	@Id
	private Integer id;
	private String name;
	@Column(columnDefinition = "TEXT")
	private String note;
	private Boolean active;
	private transient String scratch;

	public Person() {
	}

	public Person(Integer id, String name, String note, Boolean active) {
		this.id = id;
		this.name = name;
		this.note = note;
		this.active = active;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Boolean isActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}
}
