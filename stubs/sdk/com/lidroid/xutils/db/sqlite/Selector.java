/*
 * Stand-in for xUtils' query builder: the bean class to read and an optional condition
 * "column op value", the value going to SQLite as a parameter (see DbUtils).
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

	public final Class<?> entityType;

	public String column;

	public String op;

	public Object value;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		this.column = column;
		this.op = op;
		this.value = value;
		return this;
	}
}
