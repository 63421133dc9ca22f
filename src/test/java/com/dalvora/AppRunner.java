/*
 * Runs each test class under Robolectric after starting Backend in the runner's constructor, once
 * per test class.
 */
package com.dalvora;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.Backend;

/**
 * Robolectric with the backend stand-in running: the stand-in stays outside the sandbox, so every
 * test class talks to one server and can read its state.
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		Backend.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from Robolectric's own configuration for the method and adds only the exclusion
		// of the "backend" package.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend").build();
	}
}
