// Stand-in for db4o's com.db4o.Db4oEmbedded: openFile gives a container kept in memory and written
// to its file as JSON lines (class name, tab, object) on close.
package com.db4o;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Db4oEmbedded {

	public static ObjectContainer openFile(String path) {
		return new FileContainer(new File(path));
	}

	private static class FileContainer implements ObjectContainer {
		private final Gson gson = new Gson();
		private final File file;
		private final List<Object> objects = new ArrayList<Object>();

		FileContainer(File file) {
			this.file = file;
			if (!file.exists()) {
				return;
			}
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					int tab = line.indexOf('\t');
					objects.add(gson.fromJson(line.substring(tab + 1), Class.forName(line.substring(0, tab))));
				}
			} catch (IOException | ClassNotFoundException e) {
				throw new IllegalStateException("cannot read " + file, e);
			}
		}

		@Override
		public void store(Object obj) {
			// Storing an object the container already holds does nothing here, whereas db4o
			// updates the stored copy. This container keeps the instance itself and writes it out
			// at close, so the object's changed fields still reach the file then.
			for (Object o : objects) {
				if (o == obj) {
					return;
				}
			}
			objects.add(obj);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> ObjectSet<T> query(Class<T> clazz) {
			ObjectSet<T> result = new ObjectSet<T>();
			for (Object o : objects) {
				if (clazz.isInstance(o)) {
					result.add((T) o);
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> ObjectSet<T> queryByExample(Object template) {
			ObjectSet<T> result = new ObjectSet<T>();
			for (Object o : query(template.getClass())) {
				if (matches(template, o)) {
					result.add((T) o);
				}
			}
			return result;
		}

		private static boolean matches(Object template, Object candidate) {
			for (Class<?> c = template.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					try {
						Object value = f.get(template);
						boolean isDefault = value == null || Boolean.FALSE.equals(value) || Character.valueOf('\0').equals(value)
								|| (value instanceof Number && ((Number) value).doubleValue() == 0);
						if (!isDefault && !Objects.equals(value, f.get(candidate))) {
							return false;
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			return true;
		}

		@Override
		public void delete(Object obj) {
			for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i) == obj) {
					objects.remove(i);
					return;
				}
			}
		}

		@Override
		public boolean close() {
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				for (Object o : objects) {
					out.write(o.getClass().getName() + "\t" + gson.toJson(o) + "\n");
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot write " + file, e);
			}
			return true;
		}
	}
}
