package com.lorsatec.textgram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner, but the replacement server (package localserver) is loaded once by the JVM's own
 * class loader and not once per Robolectric sandbox, so every test class, whatever its sandbox, reaches
 * the one server and its one Store. org.json, which the server's answers and the app share, is loaded
 * the same way.
 * Before each test it decodes one small picture file on the test's own thread: with native graphics the
 * first decode of a sandbox loads its JNI classes, and when that first decode happens on an image loader's
 * interrupted (cancelled) worker thread the class loading fails and the JVM aborts.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("localserver").doNotAcquirePackage("org.json").build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		sandbox.bootstrappedClass(WarmUp.class).getMethod("decodeOnce").invoke(null);
	}

	public static class WarmUp {
		private static boolean done;

		public static void decodeOnce() throws Exception {
			if (done) {
				return;
			}
			done = true;
			File png = File.createTempFile("warm", ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			BitmapFactory.decodeFile(png.getPath());
			png.delete();
		}
	}
}
