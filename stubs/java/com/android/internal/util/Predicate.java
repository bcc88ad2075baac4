// Stands in for Android's hidden com.android.internal.util.Predicate, which Fresco 0.8.1 uses and android-all 35 lacks.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
