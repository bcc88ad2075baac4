// Stand-in for db4o's com.db4o.ObjectSet: a query result that is a List and its own cursor.
package com.db4o;

import java.util.ArrayList;
import java.util.Iterator;

public class ObjectSet<T> extends ArrayList<T> implements Iterator<T> {
	private int cursor;

	@Override
	public boolean hasNext() {
		return cursor < size();
	}

	@Override
	public T next() {
		return get(cursor++);
	}
}
