package com.sdk.newtrend2;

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

    private String link = "http://adserver.example/ads/moregame.php?hl=";
    private String cCode;
    private String packageName;
    private WebView wvAds;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cCode = getCountryCode();
        packageName = getPackageName();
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
        LinearLayout.LayoutParams lpwv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wvAds.setLayoutParams(lpwv);
        rlRoot.addView(wvAds);
        setContentView(rlRoot, rlp);
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("adserver.example".equals(uri.getHost())) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }
    public String getCountryCode(){
        TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tManager.getSimCountryIso().toUpperCase();
    }
    public String getPackageName() {
        return getApplicationContext().getPackageName();
    }
}
