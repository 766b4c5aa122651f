/*
 * Runs the launcher activity through create, start, resume and visible. It then calls
 * AndroidControl and PaymentModule statics the way the engine would, and waits for marker text in
 * standard output between steps. System.out is replaced by a stream that copies each byte to the
 * real console and into seen, which waitFor searches. The decor view is drawn into a bitmap saved
 * as PNG, the activity goes through pause, stop and destroy, and the old stream is restored.
 * NATIVE graphics mode makes draw produce real pixels.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.qualelio.molevillage.AndroidControl;
import com.qualelio.molevillage.MoleVillage;
import com.qualelio.molevillage.PaymentModule;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: runs the launcher activity with the engine stand-in and the stand-in server
 * through create/resume/pause/destroy, plays the engine's part once (an edit field, a dialog click,
 * the product list) and saves the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMoleVillage {
	/**
	 * Collects every byte printed after the swap and is never cleared, so each search covers all
	 * output so far.
	 */
	private final ByteArrayOutputStream seen = new ByteArrayOutputStream();

	private void waitFor(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		// The whole buffer is decoded on each poll, so a marker printed before the wait began also
		// matches. After 20 seconds the method returns without error.
		while (!new String(seen.toByteArray(), StandardCharsets.UTF_8).contains(text) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			// Synchronized so that output from several threads lands byte for byte in the same
			// order in both copies.
			public synchronized void write(int b) {
				console.write(b);
				seen.write(b);
			}
		}, true, StandardCharsets.UTF_8));

		ActivityController<MoleVillage> controller = Robolectric.buildActivity(MoleVillage.class).create().start().resume().visible();
		MoleVillage activity = controller.get();
		System.out.println("started " + activity.getLocalClassName() + ", engine view " + PaymentModule.glView.getClass().getName());

		AndroidControl.createEditText(1, 40, 80, 240, 48, 20, 12, "请输入昵称", "", 6, 3, 1, false,
				"message_board_hint", "message_board_text");
		AndroidControl.showActionDialog(1, "提示", "欢迎回来！", "进入游戏", "");
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("nativeDialogPositiveClick");
		PaymentModule.requestProductList();
		waitFor("giftShellCount=0");

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
		// side is 0.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

		controller.pause().stop().destroy();
		System.out.println("destroyed: " + activity.isDestroyed());
		System.setOut(console);
	}
}
