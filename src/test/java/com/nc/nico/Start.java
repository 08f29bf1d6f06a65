/*
 * Builds the named activity through Robolectric with a launcher intent, then drains the main
 * looper. It then walks the content view tree to print visible text and web content, and reports
 * the first activity the screen started. The SIM country is set on the TelephonyManager shadow
 * before the activity is built, so the activity sees it from its first lifecycle call.
 */
package com.nc.nico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start command, not a test: launches the activity named by -Dactivity as Android launches
 * it, with the SIM country given by -Dsim, and prints what its screen shows and what it opened.
 * The plain test run leaves it out; README.md tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Without the property, the first splash screen class is launched.
		String name = System.getProperty("activity", "com.sdk.newtrend.SplashActivity");
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimCountryIso(System.getProperty("sim", "vn"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context, name);
		// setup() runs create, start, post-create and resume and makes the activity visible.
		// Class.forName fails for an unknown name, and asSubclass throws ClassCastException if the
		// class is not an Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
				.setup().get();
		// Idling runs whatever the activity posted to the main looper during setup, so later
		// screen changes or launches show up in the output.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + name + " shows:");
		print(activity.findViewById(android.R.id.content));
		// Only the first started intent is reported; an intent without a component is printed
		// whole.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("== opened: " + (next == null ? "nothing"
				: next.getComponent() != null ? next.getComponent().getClassName() : next.toString()));
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with its whole subtree, so nothing hidden
		// behind it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			// A WebView shows its last loaded URL, else the data from its last loadData call, else
			// an empty string.
			System.out.println("WebView: " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
					: web.getLastLoadData() != null ? web.getLastLoadData().data : ""));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// TextView subclasses such as Button are labelled with their own class name. An empty
			// TextView matches no branch, because it is not a ViewGroup, so it prints nothing.
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
