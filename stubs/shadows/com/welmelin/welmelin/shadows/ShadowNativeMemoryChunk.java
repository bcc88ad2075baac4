// Stands in for Fresco's libmemchunk under Robolectric: native memory is a Java byte array, a pointer is (chunk id << 32) + offset.
package com.welmelin.welmelin.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
	private static final Map<Long, byte[]> CHUNKS = new ConcurrentHashMap<Long, byte[]>();
	private static final AtomicLong LAST_ID = new AtomicLong();

	/**
	 * Empty, so loading this class never loads the native memory library, as the real class's
	 * static initializer does.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static long nativeAllocate(int size) {
		long id = LAST_ID.incrementAndGet();
		CHUNKS.put(id, new byte[size]);
		return id << 32;
	}

	@Implementation
	protected static void nativeFree(long ptr) {
		CHUNKS.remove(ptr >>> 32);
	}

	@Implementation
	protected static void nativeCopyToByteArray(long ptr, byte[] dst, int dstOffset, int count) {
		System.arraycopy(CHUNKS.get(ptr >>> 32), (int) ptr, dst, dstOffset, count);
	}

	@Implementation
	protected static void nativeCopyFromByteArray(long ptr, byte[] src, int srcOffset, int count) {
		System.arraycopy(src, srcOffset, CHUNKS.get(ptr >>> 32), (int) ptr, count);
	}

	@Implementation
	protected static void nativeMemcpy(long dst, long src, int count) {
		System.arraycopy(CHUNKS.get(src >>> 32), (int) src, CHUNKS.get(dst >>> 32), (int) dst, count);
	}

	@Implementation
	protected static byte nativeReadByte(long ptr) {
		return CHUNKS.get(ptr >>> 32)[(int) ptr];
	}
}
