/*
 * Replaces the media store's content provider for tests. mount registers it under
 * MediaStore.AUTHORITY, photo and write create solid-colour JPEGs on the emulated external
 * storage, and query lists those files newest first. Uris come from a hash of the file path, so
 * uri(path) from a test matches what query and call use for the same file. call records each
 * scanned path, so path can turn a content uri handed to a camera app back into the file to write.
 */
package com.welmelin.welmelin.jobs.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.welmelin.welmelin.activity.publish.TakePics;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The media store as the gallery code reads it: the JPEGs on the emulated storage, newest first, plus the files
 * scanned in (MediaStore.scanFile), each under content://media/external/images/media/id.
 */
public class Photos extends ContentProvider {
	/**
	 * Static, so the mappings outlive any provider instance and are shared by every test in the
	 * JVM. Only call fills this map.
	 */
	private static final Map<Uri, String> scanned = new HashMap<>();

	/** Mounts the storage and installs the store. */
	static void mount() {
		// Tests that set storage to removed call this again, so mounting and installing the
		// provider go together.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
	}

	/** A w x h JPEG of one colour at storage/dir/name, modified at the given second, with EXIF GPS when lat is set. */
	static String photo(String dir, String name, int w, int h, int rgb, long second, Double lat, Double lng) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
		// Creates the directory chain, such as DCIM/Camera, before writing.
		f.getParentFile().mkdirs();
		write(f, w, h, rgb);
		// lng is only read when lat is set.
		if (lat != null)
			TakePics.writeInLatLng(f.getPath(), lat, lng);
		// Set last because writing EXIF rewrites the file and would move its modified time. query
		// sorts on this value, so a photo at second 3000 lists before one at 2000.
		f.setLastModified(second * 1000);
		return f.getPath();
	}

	static void write(File f, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		ImageIO.write(img, "jpg", f);
	}

	static Uri uri(String path) {
		// Uses the path's hashCode with the sign bit masked off, so the id is never negative. Two
		// paths with the same hash would share an id.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path.hashCode() & 0x7fffffff);
	}

	/** The file behind a content uri (a camera app's EXTRA_OUTPUT) or a file uri. */
	static String path(Uri uri) {
		// A content uri that was never scanned gives null.
		return "file".equals(uri.getScheme()) ? uri.getPath() : scanned.get(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<File> files = new ArrayList<>();
		// Walks the whole storage on every query, so files written after mount are found without
		// any scan.
		collect(Environment.getExternalStorageDirectory(), files);
		files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED});
		for (File f : files)
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.equals(uri(f.getPath())))
				c.addRow(new Object[]{f.getPath(), f.lastModified() / 1000});
		return c;
	}

	private static void collect(File dir, List<File> out) {
		// listFiles returns null for a path that is missing or can't be read, and that branch is
		// skipped.
		File[] list = dir.listFiles();
		if (list != null)
			for (File f : list)
				if (f.isDirectory())
					collect(f, out);
				else if (f.getName().endsWith(".jpg"))
					out.add(f);
	}

	/** MediaStore.scanFile, which Intent calls to hand a camera app a content uri instead of a file uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Ignores method and extras, and treats arg as the file path.
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri(arg));
		scanned.put(uri(arg), arg);
		return out;
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up, since all state is in the files and the static map.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every uri is reported as JPEG.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes through this provider are not supported: insert returns no uri, and delete and
		// update change no rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
