/*
 * Stand-in for the game engine's GL view and renderer (the engine itself is the C stand-in in
 * stubs/engine/engine.c): a GLSurfaceView whose renderer only clears the frame. Its GL thread is
 * GLSurfaceView's own, so queueEvent runs the queued work there.
 */
package engine;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineGLSurfaceView extends GLSurfaceView {

	public EngineGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new ClearRenderer());
		// key and focus go to the engine's view, as the shell's requestFocus calls expect
		setFocusableInTouchMode(true);
		requestFocus();
	}

	static class ClearRenderer implements GLSurfaceView.Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLES20.glClearColor(0.36f, 0.62f, 0.30f, 1f);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
		}

		public void onDrawFrame(GL10 gl) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
	}
}
