/*
 * Loads a native library when the class is first initialized and exposes static native entry
 * points for a music visualizer: setup and teardown, colour, speed and interpolation settings, FFT
 * processing, the GL surface lifecycle and drawing, sensor input, and drawing straight into a
 * Surface. isEnabled records whether the load succeeded, so callers can check it before reaching
 * any native method.
 */
package br.com.welravex.fplay.visualizer;

import android.graphics.Bitmap;
import android.view.Surface;

public final class SimpleVisualizerJni {
	/**
	 * Written only by the static initializer, before any other member of the class can run.
	 */
	private static boolean isEnabled;

	static {
		// Catching Error covers UnsatisfiedLinkError when the library is missing or fails to link,
		// so class initialization still succeeds and isEnabled is left false.
		try {
			System.loadLibrary("SimpleVisualizerJni");
			isEnabled = true;
		} catch (Error ignore) {
			isEnabled = false;
		}
	}

	public static boolean isEnabled() {
		return isEnabled;
	}

	public static native void init(int preferredCpuMhz);
	
	public static native void terminate();
	
	public static native void commonSetColorIndex(int colorIndex);
	
	public static native void setLerp(boolean forceLerp);
	
	public static native void commonSetSpeed(int speed);
	
	public static native void commonUpdateMultiplier(boolean viewForegroundChanged, boolean viewPortrait);
	
	public static native int commonProcess(byte[] fft1, int viewOrientation);
	
	public static native int glOnSurfaceCreated(int width, int height, int rotation, int density, int visualizationId, int flags);
	
	public static native void glOnSurfaceChanged(int width, int height, int rotation, int density, int visualizationId, int flags);
	
	public static native void glDrawFrame();
	
	public static native void glReleaseView();
	
	public static native int glLoadBitmapFromJava(Bitmap bmp);
	
	public static native int glGetOESTexture();
	
	public static native void glOnSensorReset();
	
	public static native void glOnSensorData(long t, int s, float[] data);
	
	public static native void glSetImmersiveCfg(int flags, int apiVersion);
	
	public static native int prepareSurface(Surface surface);
	
	public static native void process(byte[] fft1, Surface surface, int width);
	
	public static native void processVoice(byte[] pcm8, Surface surface, int width);
}
