/*
 * Tracks three things in static fields shared by all screens: the screen last created or resumed,
 * the first screen created, and a list of screens not yet destroyed. Every subclass must call
 * through to these lifecycle methods to keep the fields correct.
 */
package com.pelvodex.zyscqm;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/** Every screen extends this: it keeps the screen in front and all live screens. */
public class BaseActivity extends FragmentActivity {
	public static FragmentActivity currentActivity;
	public static FragmentActivity rootActivity;
	public static List<FragmentActivity> activityStack = new ArrayList<FragmentActivity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		// Only the first screen created becomes root, and it stays root until it is destroyed.
		if (rootActivity == null) rootActivity = this;
		activityStack.add(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		currentActivity = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// currentActivity is not cleared here, so it can still point to a destroyed screen until
		// another one resumes.
		activityStack.remove(this);
		if (rootActivity == this) rootActivity = null;
	}
}
