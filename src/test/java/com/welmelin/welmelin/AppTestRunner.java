/*
 * Starts one StubServer the first time any test class is run and publishes its address in the
 * welmelin.server property, which Backend.post also reads. It keeps the server's classes out of
 * Robolectric's sandbox so that every test sees the same instance.
 */
package com.welmelin.welmelin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

import stubserver.StubServer;

/** Runs the app under Robolectric against one stand-in server (stubs/server) for the whole JVM. */
public class AppTestRunner extends RobolectricTestRunner {
	public static StubServer server;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Locked on the class so that test classes built in parallel still start only one server.
		synchronized (AppTestRunner.class) {
			if (server == null) {
				try {
					// Port 0 lets the system choose a free port, which port() then reports.
					server = StubServer.start(0);
				} catch (IOException e) {
					throw new InitializationError(e);
				}
				System.setProperty("welmelin.server", "http://127.0.0.1:" + server.port());
			}
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Robolectric loads classes anew in each sandbox. Leaving stubserver and this runner to
		// the ordinary loader keeps a single static server and store, shared by the runner and all
		// tests.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquireClass(AppTestRunner.class).build();
	}
}
