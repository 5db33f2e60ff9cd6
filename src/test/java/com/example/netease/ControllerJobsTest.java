/*
 * Drives MainActivity under Robolectric against a server socket on the loopback address. On that
 * socket a background thread runs LedController.serveForever and adds each decoded text to a
 * queue. Each test works the UI or calls DataUtil and RunnableUtil directly, presses dialog
 * buttons through the main looper, then takes the next decoded text from the queue and checks its
 * fields. Toasts come from socket threads, so awaitToast advances the main looper until the
 * expected toast shows. RunnableUtil's static IP and port are pointed at the socket before the
 * activity is built.
 */
package com.example.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaldelix.led.util.DataUtil;
import com.jaldelix.led.util.FileUtil;
import com.jaldelix.led.util.RunnableUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.LedController;

/** What the app sends reaches the controller stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ControllerJobsTest {

	/**
	 * The controller thread fills this queue and next() drains it. The blocking queue hands texts
	 * across threads and lets a test wait for one text or check that none arrives.
	 */
	private final BlockingQueue<String> decoded = new LinkedBlockingQueue<String>();
	private ServerSocket server;
	private MainActivity activity;

	@Before
	public void startControllerAndApp() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below. Binding to loopback
		// keeps the socket local.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// decoded::add is the callback that receives each text the controller decodes.
		new Thread(() -> LedController.serveForever(server, decoded::add)).start();
		RunnableUtil.IP = "127.0.0.1";
		RunnableUtil.port = server.getLocalPort();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopController() throws IOException {
		// Frees the port after each test. sendProgramWithNoControllerTimesOut has already closed
		// it, and closing a closed ServerSocket does nothing.
		server.close();
	}

	@Test
	public void sendProgramHandsEveryPacketOver() {
		((EditText) activity.findViewById(R.id.edit_content)).setText("LED");
		activity.findViewById(R.id.button_send).performClick();
		confirm();
		String program = next();
		// The send step also writes the rendered bitmap under the external storage directory.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MTDZ1.0/mypicture.bmp").exists());
		assertTrue(program, program.startsWith("program: 768 bytes in 1 packets, end bytes 1 2"));
		assertTrue(program, program.contains("part=0000 x=0 y=0 width=128 height=32 screens=1 planes=1"));
		assertTrue(program, program.contains("screen 1: mode=0 speed=5 stay=0"));
		assertTrue(program, program.chars().filter(c -> c == '#').count() > 40);
		awaitToast("发送节目成功");
		// The latest dialog has been dismissed once the send has succeeded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void multiLineProgramWithAShortLastScreenIsSent() {
		SeekBar size = activity.findViewById(R.id.seekbar_textSize);
		size.setProgress(7);
		// setProgress alone does not reach onStopTrackingTouch, so the test calls the listener by
		// hand for the new size to take effect.
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		activity.findViewById(R.id.button_atuo).performClick();
		String text = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		// at 7 px, 180 characters make 7 rows: 3 screens of 3 rows, the last holding one
		((EditText) activity.findViewById(R.id.edit_content)).setText(text + text + text + text + text);
		// The screen count is read from the preview, so the check is that the program's screens
		// field agrees with the preview rather than with a fixed number.
		int screens = ((LinearLayout) activity.findViewById(R.id.linear_textGroup)).getChildCount();
		activity.findViewById(R.id.button_send).performClick();
		confirm();
		assertTrue(next().contains("width=128 height=32 screens=" + screens));
	}

	@Test
	public void rotatedTextThatFillsItsLastCellIsSentOnce() {
		// a 12 px "我" is 18 px high, so 8 characters run past 128: 7, a space and the eighth
		((EditText) activity.findViewById(R.id.edit_content)).setText("ABCDEFGH");
		activity.findViewById(R.id.button_rotate).performClick();
		activity.findViewById(R.id.button_send).performClick();
		confirm();
		assertTrue(next().contains("width=128 height=32 screens=2"));
	}

	@Test
	public void oneSenderHandsOverEachProgramItIsGiven() {
		// Bypasses the UI: a blank 128 x 32 bitmap is encoded directly, and the sixth argument
		// shows up as the speed field.
		Bitmap bmp = Bitmap.createBitmap(128, 32, Bitmap.Config.RGB_565);
		RunnableUtil run = new RunnableUtil(activity);
		run.sendData(DataUtil.getCode(bmp, 0, 0, 1, 0, 5, 0, 11, 128, 32, -1));
		assertTrue(next().contains("speed=5"));
		// Waiting for the first success toast means the second program is sent only after the
		// first has completed on the same RunnableUtil.
		awaitToast("发送节目成功");
		run.sendData(DataUtil.getCode(bmp, 0, 0, 1, 0, 9, 0, 11, 128, 32, -1));
		assertTrue(next().contains("speed=9"));
	}

	@Test
	public void textBesideATimePartOnTheLeftStartsAfterIt() {
		// The size spinners list sizes in steps of 8 starting at 8, so index width / 8 - 1 selects
		// width; 160 gives index 19.
		AlertDialog dialog = menu(R.id.setscreen);
		((Spinner) dialog.findViewById(R.id.spinner_width)).setSelection(160 / 8 - 1);
		confirm();
		assertTrue(next().startsWith("panel: width=160 height=32"));
		activity.findViewById(R.id.button_time).performClick();
		activity.findViewById(R.id.button_send).performClick();
		confirm();
		String program = next();
		// The time part keeps 112 px, as it does on the 128 px panel, so the text part starts at
		// x=112 and gets 160 - 112 = 48 px.
		assertTrue(program, program.contains("part=5500 x=112 y=0 width=48 height=32"));
	}

	@Test
	public void speedAndStayTimeGoIntoTheProgram() {
		((SeekBar) activity.findViewById(R.id.seekbar_speed)).setProgress(9);
		((SeekBar) activity.findViewById(R.id.seekbar_stickTime)).setProgress(4);
		// The labels beside the seekbars follow their progress without any touch stop.
		assertEquals("9", ((TextView) activity.findViewById(R.id.text_speed)).getText().toString());
		assertEquals("4", ((TextView) activity.findViewById(R.id.text_sticTime)).getText().toString());
		activity.findViewById(R.id.button_send).performClick();
		confirm();
		assertTrue(next().contains("screen 1: mode=0 speed=9 stay=4"));
	}

	@Test
	public void sendProgramWithNoControllerTimesOut() throws IOException {
		// With nothing listening, the send must end in the timeout toast with the dialog
		// dismissed.
		server.close();
		activity.findViewById(R.id.button_send).performClick();
		confirm();
		awaitToast("请求超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void panelParametersAreSentAndRelaid() {
		AlertDialog dialog = menu(R.id.setscreen);
		((Spinner) dialog.findViewById(R.id.spinner_width)).setSelection(192 / 8 - 1);
		((Spinner) dialog.findViewById(R.id.spinner_height)).setSelection(64 / 8 - 1);
		((Spinner) dialog.findViewById(R.id.spinner_smfs)).setSelection(2);
		((Spinner) dialog.findViewById(R.id.spinner_js)).setSelection(1);
		confirm();
		// Each choice is echoed back: index 23 gives 192, index 7 gives 64, and the smfs and js
		// indexes come back as scan=16 and js=1.
		assertEquals("panel: width=192 height=64 jx=0 oe=0 scan=16 js=1", next());
		// The preview is resized to the new panel.
		assertEquals(192, activity.findViewById(R.id.relative_content).getLayoutParams().width);
		assertEquals(64, activity.findViewById(R.id.relative_content).getLayoutParams().height);
		awaitToast("加载屏参成功");
	}

	@Test
	public void panelSizeIsRefusedForAClockOrTimePart() throws InterruptedException {
		// With a clock part present, a height of 24 and a width of 32 are each refused, each with
		// its own toast.
		activity.findViewById(R.id.button_clock).performClick();
		AlertDialog dialog = menu(R.id.setscreen);
		((Spinner) dialog.findViewById(R.id.spinner_height)).setSelection(24 / 8 - 1);
		confirm();
		assertEquals("屏幕尺寸不能小于32", ShadowToast.getTextOfLatestToast());
		dialog = menu(R.id.setscreen);
		((Spinner) dialog.findViewById(R.id.spinner_width)).setSelection(32 / 8 - 1);
		confirm();
		assertEquals("屏幕尺寸不允许", ShadowToast.getTextOfLatestToast());

		// Two more clock clicks cycle the clock part off. The time part is then added, and a 112
		// px width is refused as well.
		activity.findViewById(R.id.button_clock).performClick();
		activity.findViewById(R.id.button_clock).performClick();
		activity.findViewById(R.id.button_time).performClick();
		dialog = menu(R.id.setscreen);
		((Spinner) dialog.findViewById(R.id.spinner_width)).setSelection(112 / 8 - 1);
		confirm();
		assertEquals("屏幕尺寸不允许", ShadowToast.getTextOfLatestToast());
		// None of the refusals sends a frame or resizes the preview.
		assertNull(decoded.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(128, activity.findViewById(R.id.relative_content).getLayoutParams().width);
	}

	@Test
	public void timeSyncSendsTheDateAndTime() {
		shadowOf(activity).clickMenuItem(R.id.timing);
		// Only the date is compared exactly, since the time of day moves on between sending and
		// checking. The week field follows Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for
		// Saturday.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String time = next();
		assertTrue(time.startsWith("time=" + today + " "));
		assertTrue(time, time.endsWith(" week=" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
		awaitToast("校时成功");
	}

	@Test
	public void scheduleIsSentKeptAndCancelled() {
		AlertDialog dialog = menu(R.id.settime);
		TimePicker start = dialog.findViewById(R.id.startPicker);
		start.setHour(8);
		start.setMinute(30);
		TimePicker end = dialog.findViewById(R.id.endPicker);
		end.setHour(22);
		end.setMinute(15);
		confirm();
		// The frame shows the times zero-padded as hh:mm.
		assertEquals("schedule: start=08:30 end=22:15", next());
		String kept = Environment.getExternalStorageDirectory() + "/MTDZ1.0/dingshiInfoFile.txt";
		// The file keeps the times unpadded, with hour and minute joined by ^. Reopening the
		// dialog restores the pickers from these values.
		assertEquals("8^30^22^15", FileUtil.readFile(kept));

		dialog = menu(R.id.settime);
		assertEquals(8, ((TimePicker) dialog.findViewById(R.id.startPicker)).getHour());
		assertEquals(15, ((TimePicker) dialog.findViewById(R.id.endPicker)).getMinute());
		// The negative button cancels the schedule on the controller.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("schedule: cancelled", next());
	}

	@Test
	public void wifiNameAndPasswordAreSent() throws InterruptedException {
		AlertDialog dialog = menu(R.id.setwifi);
		((EditText) dialog.findViewById(R.id.edit_name)).setText("LED屏");
		((EditText) dialog.findViewById(R.id.edit_psw)).setText("1234567");
		confirm();
		// A 7-character password is refused with a toast, and no frame reaches the controller
		// within 300 ms; 8 characters are accepted.
		assertEquals("密码长度要在8——64之间", ShadowToast.getTextOfLatestToast());
		assertNull(decoded.poll(300, TimeUnit.MILLISECONDS));

		dialog = menu(R.id.setwifi);
		((EditText) dialog.findViewById(R.id.edit_name)).setText("LED屏");
		((EditText) dialog.findViewById(R.id.edit_psw)).setText("12345678");
		confirm();
		assertEquals("wifi: name=LED屏 password=12345678", next());
	}

	@Test
	public void brightnessIsSent() {
		AlertDialog dialog = menu(R.id.setbright);
		((SeekBar) dialog.findViewById(R.id.seekBar_bright)).setProgress(7);
		confirm();
		assertEquals("brightness=7", next());
	}

	@Test
	public void frameStyleIsSent() {
		AlertDialog dialog = menu(R.id.setframe);
		((Spinner) dialog.findViewById(R.id.spinner_frame)).setSelection(3);
		confirm();
		assertEquals("frame=3", next());
	}

	private AlertDialog menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		// Idling after the click lets the dialog show before the latest one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a shown dialog's button; the dialog hands the click on through the main looper. */
	static void press(int button) {
		// Idling first lets a dialog that is still being shown finish. Idling afterwards runs the
		// click handler that the dialog posts.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private String next() {
		try {
			// Waits up to 15 s. A null result means nothing was decoded and fails with a message.
			String text = decoded.poll(15, TimeUnit.SECONDS);
			assertNotNull("the controller decoded nothing", text);
			return text;
		} catch (InterruptedException e) {
			// Rewrapping as an AssertionError keeps InterruptedException out of every test's
			// signature.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the toast that a socket thread posts shows. */
	static void awaitToast(String text) {
		// Advances the looper clock in 10 ms steps for up to 15 s of wall time. On timeout the
		// final assertEquals reports the last toast seen.
		long end = System.currentTimeMillis() + 15000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
