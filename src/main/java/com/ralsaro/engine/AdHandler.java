package com.ralsaro.engine;

import android.app.Activity;

/** Base of a banner ad backend; EngineActivity drives it through these calls. */
public abstract class AdHandler
{
	/**
	 * gravity is a Gravity value for where the banner sits on screen.
	 */
	public abstract void onCreate(Activity activity, int gravity);
	public abstract void show();
	public abstract void hide();
	public abstract void onDestroy();
	public abstract boolean isVisible();
}
