// Stand-in for db4o's com.db4o.ObjectContainer (db4o is not served): the members ListDAO and DBHelper call.
package com.db4o;

public interface ObjectContainer {
	void store(Object obj);

	<T> ObjectSet<T> query(Class<T> clazz);

	/** Objects of the template's class whose fields equal every non-default (non-null, non-zero, true) field of the template. */
	<T> ObjectSet<T> queryByExample(Object template);

	void delete(Object obj);

	boolean close();
}
