// Stand-in for Sugar ORM's com.orm.util.ReflectionUtil: the persistable fields of a class.
package com.orm.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtil {

	/** Non-static, non-transient fields of the class and its superclasses. */
	public static List<Field> getTableFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Unlike Sugar ORM, fields marked @Ignore are kept here.
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
