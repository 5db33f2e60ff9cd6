package com.example.netease;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jaldelix.led.util.RunnableUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here, as a user opens it, and draws its screen to
 * target/app.png. The controller is looked for on 127.0.0.1 at -Dcontroller.port (6433).
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		RunnableUtil.IP = "127.0.0.1";
		RunnableUtil.port = Integer.getInteger("controller.port", RunnableUtil.port);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/app.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(controller.get().getTitle() + ": target/app.png");
	}
}
