/*
 * Checks the editor that ContentFragment shows in MainActivity by working its controls and reading
 * back the preview. click, pick, size and setPanel act on the views and idle the main looper, so
 * posted work lands before the asserts. rows and joined collect the preview's text, and measured
 * sizes text as a single line so a test can predict where it splits. open rebuilds the activity,
 * which lets a test destroy it and check what was kept. Every test starts with RunnableUtil
 * pointed at a loopback port where nothing listens.
 */
package com.example.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldelix.led.util.RunnableUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** ContentFragment's editor as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

	/**
	 * The tests rely on this text needing more than one 128 px screen at the default size.
	 */
	private static final String LONG = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Kept so a test can pause, stop and destroy the activity before open builds the next one.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private EditText edit;
	private LinearLayout textGroup;

	@Before
	public void start() throws IOException {
		// no controller listens: screen parameters still apply when their frame is not answered
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		RunnableUtil.IP = "127.0.0.1";
		RunnableUtil.port = closed.getLocalPort();
		// Closing right after reading the port leaves a port number with nothing listening on it.
		closed.close();
		open();
	}

	@Test
	public void editingTextSplitsItIntoScreens() {
		edit.setText(LONG);
		int screens = textGroup.getChildCount();
		assertTrue(screens >= 2);
		// relative_view holds one child fewer than there are screens.
		assertEquals(screens - 1, ((ViewGroup) view(R.id.relative_view)).getChildCount());
		assertEquals(128 * screens, view(R.id.relative_content).getLayoutParams().width);
		// Joining the rows rebuilds the text, so the split neither drops nor repeats characters.
		assertEquals(LONG, joined(rows()));
	}

	@Test
	public void typefaceEntriesLoadTheirFonts() {
		edit.setText("LED");
		// Entry 1 keeps the default typeface. Entries 2 to 4 load other typefaces and show their
		// names from R.array.typeface.
		pick(R.id.relative_typeface, 1);
		assertEquals("宋体", text(R.id.text_typeface));
		assertEquals(Typeface.DEFAULT, rows().get(0).getTypeface());
		for (int entry = 2; entry <= 4; entry++) {
			pick(R.id.relative_typeface, entry);
			assertEquals(activity.getResources().getStringArray(R.array.typeface)[entry], text(R.id.text_typeface));
			Typeface face = rows().get(0).getTypeface();
			assertNotNull(face);
			assertNotEquals(Typeface.DEFAULT, face);
		}
	}

	@Test
	public void colourIsAppliedAndOnlyRedInSingleColour() {
		edit.setText("LED");
		// In the default single-colour mode entry 1 is refused: a toast shows, the popup stays
		// open, and the text stays red even after the text changes.
		PopupWindow popup = pick(R.id.relative_color, 1);
		assertEquals("单色模式下只允许红色", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		edit.setText("LED2");
		assertEquals("红色", text(R.id.text_color));
		assertEquals(Color.RED, rows().get(0).getCurrentTextColor());

		// After setPanel with js 1, entries 1 and 2 apply yellow and green.
		setPanel(128, 32, 1);
		pick(R.id.relative_color, 1);
		assertEquals("黄色", text(R.id.text_color));
		assertEquals(Color.YELLOW, rows().get(0).getCurrentTextColor());
		pick(R.id.relative_color, 2);
		assertEquals("绿色", text(R.id.text_color));
		assertEquals(Color.GREEN, rows().get(0).getCurrentTextColor());
	}

	@Test
	public void displayModeChangesAndLeftScrollIsRefusedInMultiLine() {
		edit.setText(LONG);
		// Entry 1 puts the whole text in a single view; entry 2 returns to splitting.
		pick(R.id.relative_displayMode, 1);
		assertEquals("连续左移", text(R.id.text_displayMode));
		assertEquals(1, textGroup.getChildCount());
		assertEquals(LONG, ((TextView) textGroup.getChildAt(0)).getText().toString());

		pick(R.id.relative_displayMode, 2);
		assertEquals("左移", text(R.id.text_displayMode));
		// Once multi-line is on, entry 1 is refused and the mode stays at entry 2.
		click(R.id.button_atuo);
		pick(R.id.relative_displayMode, 1);
		assertEquals("当前节目不允许连续左移", ShadowToast.getTextOfLatestToast());
		assertEquals("左移", text(R.id.text_displayMode));
	}

	@Test
	public void textSizeRemeasuresAndRecentres() {
		edit.setText("LED");
		size(20);
		assertEquals("20", text(R.id.text_textSize));
		assertEquals(20, rows().get(0).getTextSize(), 0.01);
		// The top margin centres a row as high as a 20 px "我" in the 32 px panel, using integer
		// division; a 27 px row would give (32 - 27) / 2 = 2.
		assertEquals((32 - measured("我", 20)[1]) / 2, topMargin());
	}

	@Test
	public void positionMovesTheTextUnlessRotated() {
		edit.setText("LED");
		int top = topMargin();
		// Up and down move the text by 1 px per click. Once the text is rotated it is centred and
		// moving is refused.
		click(R.id.button_up);
		assertEquals(top - 1, topMargin());
		click(R.id.button_down);
		click(R.id.button_down);
		assertEquals(top + 1, topMargin());
		click(R.id.button_rotate);
		click(R.id.button_up);
		assertEquals("居中显示，不允许调节位置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lineSpacingSpacesRowsOnlyInMultiLine() {
		size(8);
		edit.setText(LONG);
		// Line spacing is refused in single-line mode.
		click(R.id.line_up);
		assertEquals("当前节目不允许调节行间距", ShadowToast.getTextOfLatestToast());
		click(R.id.button_atuo);
		click(R.id.line_up);
		click(R.id.line_up);
		// Two clicks up give the second row of a screen a 2 px top margin and give the text group
		// the same offset; one click down takes it back to 1.
		LinearLayout screen = (LinearLayout) textGroup.getChildAt(0);
		assertEquals(2, screen.getChildCount());
		assertEquals(2, ((LinearLayout.LayoutParams) screen.getChildAt(1).getLayoutParams()).topMargin);
		assertEquals(2, topMargin());
		click(R.id.line_down);
		assertEquals(1, topMargin());
	}

	@Test
	public void multiLineTogglesAndIsRefusedWhileRotatedOrLeftScrolling() {
		size(8);
		edit.setText(LONG + LONG);
		int singleScreens = textGroup.getChildCount();
		// While multi-line is on, the button label switches to "单行". Multi-line packs rows into
		// fewer screens and sets the top margin to 0.
		click(R.id.button_atuo);
		assertEquals("单行", text(R.id.button_atuo));
		assertTrue(textGroup.getChildCount() < singleScreens);
		assertEquals(0, topMargin());
		// Turning multi-line off restores the single-line screen count.
		click(R.id.button_atuo);
		assertEquals("多行", text(R.id.button_atuo));
		assertEquals(singleScreens, textGroup.getChildCount());

		// Multi-line is refused while mode 1 is picked and while the text is rotated, and the
		// label stays "多行".
		pick(R.id.relative_displayMode, 1);
		click(R.id.button_atuo);
		assertEquals("多行不允许连续左移", ShadowToast.getTextOfLatestToast());
		pick(R.id.relative_displayMode, 0);
		edit.setText("LED");
		click(R.id.button_rotate);
		click(R.id.button_atuo);
		assertEquals("旋转情况下不允许多行", ShadowToast.getTextOfLatestToast());
		assertEquals("多行", text(R.id.button_atuo));
	}

	@Test
	public void rotateTurnsThePreviewAndBack() {
		edit.setText(LONG);
		click(R.id.button_rotate);
		// Rotation shows the rotated container with the whole text in its first view, hides the
		// normal container, disables the clock button and starts an animation.
		assertEquals(View.VISIBLE, view(R.id.rotate_linear_content).getVisibility());
		assertEquals(View.GONE, view(R.id.norotate_content).getVisibility());
		assertEquals(LONG, text(R.id.rotate_text_content1));
		assertFalse(view(R.id.button_clock).isEnabled());
		assertNotNull(view(R.id.rotate_linear_content).getAnimation());
		controller.pause().stop().destroy();
		// A new activity comes back rotated with the same text, so rotation is kept across a
		// restart.
		open();
		assertEquals(LONG, text(R.id.rotate_text_content1));
		// Rotating back restores the edit box and the split rows.
		click(R.id.button_rotate);
		assertEquals(View.GONE, view(R.id.rotate_linear_content).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.norotate_content).getVisibility());
		assertEquals(LONG, edit.getText().toString());
		assertEquals(LONG, joined(rows()));

		click(R.id.button_clock);
		// With a clock part present, rotation is refused and the rotated container stays hidden.
		click(R.id.button_rotate);
		assertEquals("当前节目不允许旋转", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(R.id.rotate_linear_content).getVisibility());
	}

	@Test
	public void clockAndTimePartsCycleBesideNarrowerText() {
		edit.setText("LED");
		click(R.id.button_clock);
		assertEquals(View.VISIBLE, view(R.id.image_part1).getVisibility());
		// The clock part is as wide as the panel is high, leaving 128 - 32 = 96 px for the text.
		assertEquals(32, view(R.id.image_part1).getLayoutParams().width);
		assertEquals(96, textGroup.getChildAt(0).getLayoutParams().width);
		// Clock and time parts cannot both be present.
		click(R.id.button_time);
		assertEquals("时间或时钟只能选择一者", ShadowToast.getTextOfLatestToast());
		// Each further clock click moves the part from image_part1 to image_part2 and then removes
		// it, which gives the text its full 128 px back.
		click(R.id.button_clock);
		assertEquals(View.GONE, view(R.id.image_part1).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.image_part2).getVisibility());
		click(R.id.button_clock);
		assertEquals(View.GONE, view(R.id.image_part2).getVisibility());
		assertEquals(128, textGroup.getChildAt(0).getLayoutParams().width);

		click(R.id.button_time);
		// The time part takes 112 px, leaving 16 px of text per screen. At 40 px each letter of
		// "LED" then gets a screen of its own.
		assertEquals(112, view(R.id.image_part1).getLayoutParams().width);
		assertEquals(16, textGroup.getChildAt(0).getLayoutParams().width);
		size(40);
		assertEquals(3, textGroup.getChildCount());
		assertEquals("LED", joined(rows()));
		// Time cycles the same way as the clock: two more clicks take it to image_part2 and then
		// off.
		click(R.id.button_time);
		click(R.id.button_time);
		assertEquals(View.GONE, view(R.id.image_part2).getVisibility());

		// A 64 px panel is refused for time, and so is a 112 px panel while mode 1 is picked. A 32
		// x 64 panel refuses the clock.
		setPanel(64, 32, 0);
		click(R.id.button_time);
		assertEquals("该尺寸不允许添加时间", ShadowToast.getTextOfLatestToast());
		setPanel(112, 32, 0);
		pick(R.id.relative_displayMode, 1);
		click(R.id.button_time);
		assertEquals("该尺寸不允许添加时间", ShadowToast.getTextOfLatestToast());
		pick(R.id.relative_displayMode, 0);
		setPanel(32, 64, 0);
		click(R.id.button_clock);
		assertEquals("该屏幕参数下不允许添加表盘", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(R.id.image_part1).getVisibility());
	}

	@Test
	public void settingsAreKeptForTheNextStart() {
		// The text ends in ^ and must still come back whole, both in the edit box and in the rows,
		// after a restart.
		String kept = LONG + "^";
		setPanel(192, 48, 0);
		edit.setText(kept);
		pick(R.id.relative_typeface, 3);
		pick(R.id.relative_displayMode, 2);
		size(14);
		click(R.id.button_atuo);
		click(R.id.button_clock);
		// After destroy the settings file exists. The next open restores typeface, mode, size,
		// multi-line, the clock part and the panel height.
		controller.pause().stop().destroy();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MTDZ1.0/screenInfoFile.txt").exists());

		open();
		assertEquals(kept, edit.getText().toString());
		assertEquals("仿宋", text(R.id.text_typeface));
		assertNotEquals(Typeface.DEFAULT, rows().get(0).getTypeface());
		assertEquals("左移", text(R.id.text_displayMode));
		assertEquals("14", text(R.id.text_textSize));
		assertEquals("单行", text(R.id.button_atuo));
		assertEquals(View.VISIBLE, view(R.id.image_part1).getVisibility());
		// On a 48 px high panel the clock part is 48 px wide.
		assertEquals(48, view(R.id.image_part1).getLayoutParams().width);
		assertEquals(48, view(R.id.relative_content).getLayoutParams().height);
		assertEquals(kept, joined(rows()));
		assertEquals(14, rows().get(0).getTextSize(), 0.01);
	}

	@Test
	public void everyScreenTakesTheLongestRunThatFits() {
		size(8);
		edit.setText(LONG);
		List<TextView> rows = rows();
		int at = 0;
		for (TextView row : rows) {
			String chunk = row.getText().toString();
			at += chunk.length();
			// The split is greedy: every row fits in 128 px at 8 px, and adding the next character
			// of the text would not fit.
			assertTrue(measured(chunk, 8)[0] <= 128);
			if (at < LONG.length()) {
				assertTrue(measured(chunk + LONG.charAt(at), 8)[0] > 128);
			}
		}
		click(R.id.button_atuo);
		// Rows per multi-line screen are 32 divided by one row's height, rounded down.
		int perScreen = 32 / measured(LONG, 8)[1];
		assertTrue(perScreen > 1);
		for (int i = 0; i < textGroup.getChildCount(); i++) {
			assertTrue(((ViewGroup) textGroup.getChildAt(i)).getChildCount() <= perScreen);
		}
		// The screen count is the single-line row count rounded up to whole screens: 7 rows at 3
		// per screen give (7 + 3 - 1) / 3 = 3.
		assertEquals((rows.size() + perScreen - 1) / perScreen, textGroup.getChildCount());
	}

	@Test
	public void leftScrollCountsScreensAndTheLastWidth() {
		// tempWidths is read straight from the fragment.
		ContentFragment fragment = (ContentFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		pick(R.id.relative_displayMode, 1);
		// The empty text checks the one-screen minimum.
		for (String text : new String[] { "", LONG, LONG + LONG }) {
			edit.setText(text);
			int width = measured(text, 12)[0];
			// Left scroll lays the text on one line. The screen count is the width rounded up to
			// whole 128 px screens, never fewer than 1, and tempWidths is what spills into the
			// last screen; a 300 px width gives 3 screens and 300 % 128 = 44.
			int screens = Math.max(1, (width + 127) / 128);
			assertEquals(128 * screens, view(R.id.relative_content).getLayoutParams().width);
			assertEquals(width % 128, fragment.tempWidths);
		}
	}

	private void open() {
		// Views are fetched again because a new activity has its own views.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		edit = (EditText) view(R.id.edit_content);
		textGroup = (LinearLayout) view(R.id.linear_textGroup);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a row's popup and taps one of its entries. */
	private PopupWindow pick(int row, int position) {
		click(row);
		// The popup is the latest one the application's shadow has seen. The list item click
		// passes no view.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.popu_listView);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return popup;
	}

	/** Drags the text size seekbar to size and lets go. */
	private void size(int size) {
		SeekBar bar = (SeekBar) view(R.id.seekbar_textSize);
		bar.setProgress(size);
		// The listener's onStopTrackingTouch is called by hand because setProgress does not reach
		// it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private void setPanel(int width, int height, int js) {
		// Uses the same index rule as the ControllerJobsTest spinners, width / 8 - 1, so 128 gives
		// index 15.
		shadowOf(activity).clickMenuItem(R.id.setscreen);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.spinner_width)).setSelection(width / 8 - 1);
		((Spinner) dialog.findViewById(R.id.spinner_height)).setSelection(height / 8 - 1);
		((Spinner) dialog.findViewById(R.id.spinner_js)).setSelection(js);
		ControllerJobsTest.press(DialogInterface.BUTTON_POSITIVE);
	}

	private int topMargin() {
		// The text group's top margin within its RelativeLayout is how the tests read its vertical
		// position.
		return ((RelativeLayout.LayoutParams) textGroup.getLayoutParams()).topMargin;
	}

	/** The preview's text views, screen by screen. */
	private List<TextView> rows() {
		List<TextView> rows = new ArrayList<TextView>();
		for (int i = 0; i < textGroup.getChildCount(); i++) {
			View screen = textGroup.getChildAt(i);
			// A single-line screen is itself a TextView; a multi-line screen is a group whose
			// children are the rows.
			if (screen instanceof TextView) {
				rows.add((TextView) screen);
			} else {
				for (int j = 0; j < ((ViewGroup) screen).getChildCount(); j++) {
					rows.add((TextView) ((ViewGroup) screen).getChildAt(j));
				}
			}
		}
		return rows;
	}

	private static String joined(List<TextView> rows) {
		StringBuilder joined = new StringBuilder();
		for (TextView row : rows) {
			joined.append(row.getText());
		}
		return joined.toString();
	}

	/** Width and height of text on one line at a pixel size, measured as the preview does. */
	private int[] measured(String text, int size) {
		TextView view = new TextView(activity);
		view.setSingleLine(true);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		view.setText(text);
		// UNSPECIFIED specs let the view take its natural size. With single line on nothing wraps,
		// so the width covers the whole text.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}
}
