/*
 * Drives the first splash screen against an HTTP mission server started on port 80 for the whole
 * class, which answers from a JSON file. The tests check button labels per SIM country, the trial
 * counter in the activity's preferences, the mission dialogs offered once trials run out, and the
 * MoreGame promo page. AsyncTasks run inline and the main looper is idled after each start, so
 * network results and dialogs exist by the time an assertion reads them. Every button() call
 * builds a fresh activity, which becomes the one later helpers inspect; preferences carry over
 * between those builds within a test.
 */
package com.sdk.newtrend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.mliquid.gba.SplashScreenActivity;
import com.sun.net.httpserver.HttpServer;

import adserver.MissionServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Started once for all tests; if binding port 80 fails, class setup throws and every test in
	 * the class fails.
	 */
	private static HttpServer server;
	/**
	 * Always the activity from the latest button() call, and prefs() and assertGameOpened() read
	 * it. The order of helper calls therefore decides which instance is checked.
	 */
	private SplashActivity splash;

	@BeforeClass
	public static void startMissionServer() throws Exception {
		server = MissionServer.start(80, "src/test/resources/missions.json");
	}

	@AfterClass
	public static void stopMissionServer() {
		server.stop(0);
	}

	@Before
	public void setUp() {
		// Running AsyncTask work on the calling thread makes a background request finish inside
		// the click that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test starts with the "vn" SIM country; tests that need another country call setSim
		// before building the activity.
		setSim("vn");
	}

	/**
	 * Public so the second splash test reuses it. It only changes what TelephonyManager reports,
	 * so it must come before the activity is built for labels to follow it.
	 */
	public static void setSim(String country) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
	}

	private Button button(int index) {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The content frame's first child is the layout; its child 0 is the start button and child
		// 1 the more-game button.
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) root.getChildAt(index);
	}

	private void startGame() {
		button(0).performClick();
		// Idling lets work posted by the click, such as a dialog or a launch, finish before
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startGameWithoutNetwork() {
		// A null active network is how the shadow reports no connection; later starts in the same
		// test see no network too.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		startGame();
	}

	private void useAllTrials() {
		// One start leaves TIMES at 2, so three starts leave 0.
		for (int i = 0; i < 3; i++) {
			startGame();
		}
		shadowOf(splash).clearNextStartedActivities();
	}

	private SharedPreferences prefs() {
		return splash.getPreferences(Context.MODE_PRIVATE);
	}

	private void assertGameOpened() {
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Passes only if the first started intent names the game class and the splash has called
		// finish().
		assertTrue(splash.isFinishing());
	}

	@Test
	public void labelsFollowSimCountryAndShowTrialsOnceTheyRanOut() {
		Button start = button(0);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals("Chơi Game", start.getText().toString());
		assertEquals("Chơi Thêm Game Khác", button(1).getText().toString());
		setSim("us");
		assertEquals("Start Game", button(0).getText().toString());
		assertEquals("More Game", button(1).getText().toString());
		// An unlisted country hides both buttons.
		setSim("fr");
		assertEquals(View.GONE, button(0).getVisibility());
		assertEquals(View.GONE, button(1).getVisibility());

		// With trials spent and no network, a newly built activity's start label carries the
		// remaining count.
		setSim("us");
		useAllTrials();
		startGameWithoutNetwork();
		assertEquals("Start Game( Trail: 0)", button(0).getText().toString());
	}

	@Test
	public void startGameUsesOneTrialAndOpensTheGame() {
		startGame();
		assertEquals(2, prefs().getInt("TIMES", -1));
		assertGameOpened();
	}

	@Test
	public void noTrialsAndNoNetworkShowsTheToast() {
		useAllTrials();
		startGameWithoutNetwork();
		assertEquals("Bạn đã hết lượt chơi thử. Vui lòng kết nối mạng để tăng thêm lượt chơi!",
				ShadowToast.getTextOfLatestToast());
		// A refused start opens nothing and leaves the splash running.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void adsMissionDialogOpensTheStoreAndPlayAddsTheBonus() {
		setSim("us");
		useAllTrials();
		// Out of trials but online, the start asks the server and shows a dialog for the first
		// mission not in the done history.
		startGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Try Ball Run", shadowOf(dialog).getTitle().toString());
		assertEquals("Install Ball Run from the store, then play.", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button opens the mission package's store page as a market URI.
		assertEquals("market://details?id=com.example.ballrun",
				shadowOf(splash).getNextStartedActivity().getDataString());
		Button play = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Play Game", play.getText().toString());
		play.performClick();
		// Choosing to play grants trials, and TIMES reads 4 after the game opens.
		assertEquals(4, prefs().getInt("TIMES", -1));
		assertGameOpened();
	}

	@Test
	public void otherMissionIsActivatedOnlyOnceItsPackageIsInstalled() {
		setSim("us");
		useAllTrials();
		// With the first package in the history, the server leaves that mission out, so the second
		// one comes back.
		prefs().edit().putString("HISTORY_MISSION_DONE", "com.example.ballrun").commit();
		startGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Find Word Hunt", shadowOf(dialog).getTitle().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("market://search?q=word hunt", shadowOf(splash).getNextStartedActivity().getDataString());
		Button active = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		active.performClick();
		// Activation checks that the mission's package is installed; without it, trials stay at 0
		// and nothing opens.
		assertEquals("Please complete the quests before activating the game.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs().getInt("TIMES", -1));
		assertNull(shadowOf(splash).getNextStartedActivity());

		PackageInfo wordHunt = new PackageInfo();
		wordHunt.packageName = "com.example.wordhunt";
		shadowOf(splash.getPackageManager()).installPackage(wordHunt);
		active.performClick();
		// Once the package is installed, activation grants 3 trials and appends the package to the
		// history after a dash, the separator the server splits on.
		assertEquals(3, prefs().getInt("TIMES", -1));
		assertEquals("com.example.ballrun-com.example.wordhunt", prefs().getString("HISTORY_MISSION_DONE", ""));
		assertGameOpened();
	}

	@Test
	public void noMissionLeftAddsThreeTrials() {
		useAllTrials();
		prefs().edit().putString("HISTORY_MISSION_DONE", "com.example.ballrun-com.example.wordhunt").commit();
		startGame();
		// With every mission in the history the server answers an empty array, so no dialog
		// appears and three trials are given directly.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, prefs().getInt("TIMES", -1));
		assertGameOpened();
	}

	@Test
	public void moreGameLoadsThePromoPageAndSendsOtherHostsOutside() {
		button(1).performClick();
		Intent moreGameIntent = shadowOf(splash).getNextStartedActivity();
		// The click only records an intent; Robolectric starts no activity by itself, so MoreGame
		// is built from that intent here.
		assertPromoPage(Robolectric.buildActivity(MoreGame.class, moreGameIntent).setup().get(),
				"http://promo.example/ads/moregame.php?hl=VN&pack=com.nc.nico");
	}

	/** Both versions' MoreGame: the promo page loads, its host's links stay, other hosts open outside. */
	public static void assertPromoPage(Activity moreGame, String url) {
		// The WebView is the first child of the layout set as content.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) moreGame.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		String promoLink = "http://" + Uri.parse(url).getHost() + "/ads/game2";
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, promoLink));
		assertNull(shadowOf(moreGame).getNextStartedActivity());
		// A link on another host is taken over by the client and re-sent as an ACTION_VIEW intent
		// with the same URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://store.example/game2"));
		Intent outside = shadowOf(moreGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://store.example/game2", outside.getDataString());
	}
}
