/*
 * Stand-in for the material-menu library's action bar icon, which no registry here serves; written
 * from MainActivity's calls only. It sets a MaterialMenuDrawable as the action bar's home icon and
 * keeps its offset across a saved instance state.
 */
package com.balysv.materialmenu;

import android.app.Activity;
import android.os.Bundle;

public class MaterialMenuIcon {

	private static final String STATE_OFFSET = "material_menu_icon_offset";

	private final MaterialMenuDrawable drawable;

	public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
		drawable = new MaterialMenuDrawable(activity, color, stroke);
		activity.getActionBar().setIcon(drawable);
	}

	public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float offset) {
		drawable.setTransformationOffset(state, offset);
	}

	public void syncState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			drawable.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW,
					savedInstanceState.getFloat(STATE_OFFSET));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat(STATE_OFFSET, drawable.getTransformationOffset());
	}
}
