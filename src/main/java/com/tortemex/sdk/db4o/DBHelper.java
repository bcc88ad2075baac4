/*
 * Keeps one lazily opened db4o ObjectContainer in a static field. Both methods are synchronized,
 * so concurrent first calls open the file only once. IFNetworkManager.init must have set its
 * context before the first access, because the file path comes from it.
 */
package com.tortemex.sdk.db4o;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.tortemex.sdk.manager.IFNetworkManager;

import java.io.File;

/**
 * One db4o container in the app's files folder (the context given to IFNetworkManager.init), opened
 * on first access and written back on close.
 */
public class DBHelper {
	private static final String DB_FILE = "list_cache.db4o";
	private static ObjectContainer container;

	public static synchronized ObjectContainer accessDb4o() {
		if (container == null) {
			// After closeDb4o the next access opens the same file again.
			container = Db4oEmbedded.openFile(new File(IFNetworkManager.context.getFilesDir(), DB_FILE).getPath());
		}
		return container;
	}

	public static synchronized void closeDb4o() {
		if (container != null) {
			container.close();
			container = null;
		}
	}
}
