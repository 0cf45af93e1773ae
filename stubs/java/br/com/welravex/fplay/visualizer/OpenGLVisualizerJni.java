// Stand-in for the visualizer's native OpenGL renderer, whose library (libSimpleVisualizerJni) cannot be had here.
// Written from its one caller (ActivityVisualizer): it draws the frames as the app's own spectrum bars, nothing native.
package br.com.welravex.fplay.visualizer;

import android.content.Context;

import com.prisario.music.model.equalizer.VisualizerView;

/**
 * The full-screen visualizer view. Every mode shows the same spectrum bars.
 */
public class OpenGLVisualizerJni extends VisualizerView {

    public OpenGLVisualizerJni(Context context, int mode) {
        super(context, null);
    }

    /**
     * Shows one FFT frame.
     */
    public void processFrame(byte[] fft) {
        onDataCapture(true, fft);
    }

    /**
     * The native renderer frees its surface here; the bars hold nothing to free.
     */
    public void releaseView() {
    }
}
