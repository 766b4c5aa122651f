/*
 * Captures the current GL frame and saves it as a PNG file. The static width, height and pixels
 * fields carry the frame from the read in doScreenshot to onScreenshotCompleted.
 * onScreenshotCompleted must therefore run after that read and before another doScreenshot
 * replaces the buffer.
 */
package com.qualelio.molevillage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Takes the engine's frame: doScreenshot reads the GL pixels on the GL thread and hands over to
 * the UI thread (AndroidControl.saveOpenglPixelToFile), where onScreenshotCompleted writes them as
 * a PNG file and reports its path. glView is set by the start activity.
 */
class Screenshot {
	private static final String TAG = "Screenshot";
	private static final String FILE_NAME = "screenshot.png";

	public static GLSurfaceView glView;

	private static int width;
	private static int height;
	private static ByteBuffer pixels;

	static void doScreenshot()
	{
		// queueEvent runs the block on the view's GL thread, where the GL context is current;
		// glReadPixels needs that context to read this view's frame.
		glView.queueEvent(new Runnable() {
			public void run() {
				width = glView.getWidth();
				height = glView.getHeight();
				// Four bytes per pixel for RGBA, so a 1280x720 view needs 3,686,400 bytes. A new
				// buffer is made on every call, which is why a later screenshot replaces the one
				// onScreenshotCompleted reads.
				pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
				// Reads from the lower-left origin, so the first row in the buffer is the bottom
				// row of the screen.
				GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
				AndroidControl.saveOpenglPixelToFile();
			}
		});
	}

	static void onScreenshotCompleted()
	{
		// GL rows run bottom to top in RGBA; a Bitmap's run top to bottom in ARGB
		int[] colors = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Flips the rows: output row y comes from GL row height-1-y. For example, with
				// height 720, y=0 reads GL row 719, starting at byte (719*width + x)*4.
				int i = ((height - 1 - y) * width + x) * 4;
				// Moves alpha (byte 3) to the top and shifts R, G and B down one byte each. The &
				// 0xff stops sign extension for byte values of 128 and above.
				colors[y * width + x] = (pixels.get(i + 3) & 0xff) << 24 | (pixels.get(i) & 0xff) << 16
						| (pixels.get(i + 1) & 0xff) << 8 | (pixels.get(i + 2) & 0xff);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);

		// on failure the engine still hears back (with an empty path), which also frees the touches
		String path = "";
		File file = new File(SystemInfo.context.getFilesDir(), FILE_NAME);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Set only after the PNG is written and the stream closed, so any IOException leaves
			// the path empty.
			path = file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "Error: cannot write " + file, e);
		}
		// Frees the bitmap's pixel memory on both the success and the failure path.
		bitmap.recycle();
		AndroidControl.onTakeScreenShotCompleted(path);
	}
}
