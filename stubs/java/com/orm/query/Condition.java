// Stand-in for Sugar ORM's com.orm.query.Condition: "property = ?" with its value as a parameter.
package com.orm.query;

public class Condition {
	final String property;
	String value;

	private Condition(String property) {
		this.property = property;
	}

	public static Condition prop(String property) {
		return new Condition(property);
	}

	public Condition eq(Object value) {
		this.value = String.valueOf(value);
		return this;
	}
}
