/*
 * Full-screen activity that shows a remote promo page in a WebView. onCreate builds the page
 * address from the SIM country code and the app's package name before createLayout loads it, so
 * that order must hold. Link clicks on the promo host stay in the WebView, and any other host is
 * opened through an ACTION_VIEW intent.
 */
package com.sdk.newtrend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class MoreGame extends Activity {
	private String cCode;
	private String packageName;
	private WebView wvAds;
	/**
	 * Base address ending in the query key for the country; onCreate appends to this field, so
	 * after that it holds the full URL.
	 */
	private String link = "http://promo.example/ads/moregame.php?hl=";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cCode = getCountryCode();
		packageName = getPackageName();
		// E.g. country "US" and package "a.b" give the base address followed by "US&pack=a.b".
		link = link + cCode + "&pack=" + packageName;
		createLayout();

	}

	private void createLayout() {
		LinearLayout rlRoot = new LinearLayout(this);
		rlRoot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		wvAds = new WebView(this);
		wvAds.setVerticalScrollBarEnabled(false);
		wvAds.setHorizontalScrollBarEnabled(false);
		wvAds.setWebViewClient(new MyWebViewClient());
		wvAds.loadUrl(link);
		// The WebView fills the screen.
		LinearLayout.LayoutParams lpwv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		wvAds.setLayoutParams(lpwv);
		rlRoot.addView(wvAds);

		setContentView(rlRoot, rlp);
	}

	public String getCountryCode() {
		TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Uppercases the SIM's ISO country code, e.g. "gb" becomes "GB".
		return tManager.getSimCountryIso().toUpperCase();
	}
	
	/**
	 * Overrides the inherited getPackageName and returns the application context's package name
	 * instead.
	 */
	public String getPackageName(){
		return getApplicationContext().getPackageName();
	}
	
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Uri.parse(url).getHost().equals("promo.example")) {
				// This is my web site, so do not override; let my WebView load
				// the page
				return false;
			}else{
				// Otherwise, the link is not for a page on my site, so launch
				// another Activity that handles URLs
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				// Returning true tells the WebView the URL was handled, so it does not load it
				// itself.
				return true;
			}
		}
	}

}
