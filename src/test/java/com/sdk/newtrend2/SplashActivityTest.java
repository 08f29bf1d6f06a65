/*
 * Checks the second splash screen, which acts on launch without any button press. With an unlisted
 * SIM country it goes straight to the puzzle; with a listed one it spends a trial and opens the
 * game. Once the trials are gone it offers a mission from the server. The mission server is
 * started only for the fourth launch, after the first three have spent the trials.
 */
package com.sdk.newtrend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sdk.newtrend.SplashActivityTest.assertPromoPage;
import static com.sdk.newtrend.SplashActivityTest.setSim;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mliquid.gba.SplashScreenActivity;
import com.sun.net.httpserver.HttpServer;
import com.vallatec.puzzle.Game;

import adserver.MissionServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * The application the splash activities run in, so a package installed through its package
	 * manager is visible to them.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		setSim("vn");
	}

	private SplashActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Idling ensures anything the splash posted during setup has run before the caller
		// inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	private String nextOpened(SplashActivity splash) {
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void unlistedCountryOpensThePuzzle() {
		setSim("fr");
		SplashActivity splash = launch();
		assertEquals(Game.class.getName(), nextOpened(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void listedCountryUsesTrialsThenShowsFirstMissionNotInstalled() throws Exception {
		SplashActivity splash = launch();
		assertEquals(2, splash.getPreferences(Context.MODE_PRIVATE).getInt("TIMES", -1));
		assertEquals(SplashScreenActivity.class.getName(), nextOpened(splash));
		assertTrue(splash.isFinishing());
		// Two more launches spend the remaining two trials.
		launch();
		launch();

		PackageInfo ballRun = new PackageInfo();
		ballRun.packageName = "com.example.ballrun";
		// With the first mission's package installed, the dialog skips that mission and offers the
		// second.
		shadowOf(context.getPackageManager()).installPackage(ballRun);
		HttpServer server = MissionServer.start(80, "src/test/resources/missions.json");
		try {
			splash = launch();
		} finally {
			// Stopped in finally so port 80 is freed even if the launch throws.
			server.stop(0);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Find Word Hunt", shadowOf(dialog).getTitle().toString());
		// The splash stays open behind the dialog.
		assertFalse(splash.isFinishing());
	}

	@Test
	public void moreGameLoadsThePromoPageAndSendsOtherHostsOutside() {
		assertPromoPage(Robolectric.buildActivity(MoreGame.class, new Intent(context, MoreGame.class)).setup().get(),
				"http://adserver.example/ads/moregame.php?hl=VN&pack=com.nc.nico");
	}
}
