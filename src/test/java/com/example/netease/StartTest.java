/*
 * Builds MainActivity under Robolectric and checks its start state. The first test covers the
 * title and first drawer entry, the home button opening and closing the drawer, and the default
 * 128 x 32 preview with text size 12. The second adds and deletes programs through the drawer's
 * buttons. settle advances the main looper and the drawer's scroll so that a slide can finish
 * between asserts.
 */
package com.example.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** MainActivity starts with its action bar, drawer and ContentFragment's editor. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsWithDrawerThatTheHomeButtonOpensAndCloses() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("节目1", activity.getTitle().toString());
		ImageView home = activity.getWindow().getDecorView().findViewById(android.R.id.home);
		MaterialMenuDrawable icon = (MaterialMenuDrawable) home.getDrawable();

		ListView menu = activity.findViewById(R.id.left_menu);
		assertEquals("节目1", menu.getAdapter().getItem(0));
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		View left = activity.findViewById(R.id.left_drawer);
		assertFalse(drawer.isDrawerOpen(left));

		// The home item toggles the drawer. After settling, the menu icon's transformation offset
		// is 1 while the drawer is open.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(left));
		assertEquals(1f, icon.getTransformationOffset(), 0.01f);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(left));

		RelativeLayout preview = activity.findViewById(R.id.relative_content);
		assertEquals(128, preview.getLayoutParams().width);
		assertEquals(32, preview.getLayoutParams().height);
		assertEquals("12", ((TextView) activity.findViewById(R.id.text_textSize)).getText().toString());
		assertNotNull(activity.findViewById(R.id.button_send));
	}

	@Test
	public void drawerButtonsAddAndRemoveProgramsButKeepTheFirst() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = activity.findViewById(R.id.left_menu);
		activity.findViewById(R.id.addButton).performClick();
		activity.findViewById(R.id.addButton).performClick();
		// Idling lets the list lay out, so its child views match the three adapter entries.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, menu.getAdapter().getCount());
		assertEquals("节目2", menu.getAdapter().getItem(1));
		assertEquals("节目3", menu.getAdapter().getItem(2));
		assertEquals(3, menu.getChildCount());
		// Picking an entry sets the activity title to that entry's name.
		shadowOf(menu).performItemClick(1);
		assertEquals("节目2", activity.getTitle().toString());

		activity.findViewById(R.id.deleteButton).performClick();
		assertEquals(2, menu.getAdapter().getCount());
		// Deleting stops at one entry: the third press leaves the first program in place.
		activity.findViewById(R.id.deleteButton).performClick();
		activity.findViewById(R.id.deleteButton).performClick();
		assertEquals(1, menu.getAdapter().getCount());
		assertEquals("节目1", menu.getAdapter().getItem(0));
	}

	/** Lets the drawer's slide run to its end. */
	static void settle(DrawerLayout drawer) {
		// 100 steps of 16 ms give 1.6 s of looper time. computeScroll is called by hand at each
		// step so the drawer's settle moves on with the clock.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}
}
