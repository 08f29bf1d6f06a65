package com.mliquid.gba;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the wrapped game, a whole game program that is not part of this project: both
 * splash screens open it, and it only shows a screen saying that it is the game.
 */
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvGame = new TextView(this);
		tvGame.setText("The game (stand-in)");
		setContentView(tvGame);
	}
}
