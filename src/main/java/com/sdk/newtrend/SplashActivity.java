/*
 * Shows a launch screen that lets a player start the game a limited number of times, then asks
 * them to finish a mission supplied by a server to earn more plays. onCreate picks English or
 * Vietnamese strings from the SIM country and loads the remaining play count, the mission history
 * and a first-run flag from the activity's private preferences. It also reads an allowed-country
 * list from an asset and builds the layout. The play button spends one play and launches the
 * target activity; at zero it posts state to the server through GetMission, whose reply drives a
 * dialog. The field times is shared by the button handlers and the task, and each change is
 * committed to preferences before the screen finishes.
 */
package com.sdk.newtrend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mliquid.gba.SplashScreenActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private Button btnSkipAds, btnMoreGame;
    private Mission mission;
    private SharedPreferences sharedPref;
    /**
     * Preference key for the remaining play count, which defaults to 3 when nothing has been
     * stored yet.
     */
    private String keyTimes = "TIMES";
    private int times;
    /**
     * Indexed as texts[langIndex][slot]: row 0 is English, row 1 is Vietnamese, and each of the
     * nine slots holds one button, dialog or toast string.
     */
    private String[][] texts;
    private String cCode; // country code
    private String listCountryFromText;
    private String[] listCountry;
    private WebView wvAds;
    AlertDialog.Builder builder;
    /**
     * Selects the row of texts; it is 1 only when the uppercased SIM country is "VN".
     */
    private int langIndex = 0;
    
    private String TAG_HISTORY_MISSION_DONE = "HISTORY_MISSION_DONE";
    private String TAG_IS_FIRST = "IS_FIRST";
    /**
     * Completed mission packages joined with "-", such as "a.b-c.d", and sent to the server as
     * mission_history.
     */
    private String history;
    /**
     * Stays true in preferences until the first tap made with no plays left.
     */
    private boolean isFirst;
    
    /**
     * Activity started whenever a play is granted; every path that grants one then finishes this
     * screen.
     */
    public Class direct = SplashScreenActivity.class;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cCode = getCountryCode();
        // getCountryCode returns an uppercased code, so this comparison and the list lookup are
        // case-exact against uppercase values.
        if(cCode.equals("VN"))
        	langIndex = 1;
        else
        	langIndex = 0;
        texts = new String[2][9];
        texts[0][0] = "Start Game"; texts[1][0] = "Chơi Game";
        texts[0][1] = "Setup Game"; texts[1][1] = "Cài Đặt";
        texts[0][2] = "Active Game"; texts[1][2] = "Kích Hoạt Game";
        texts[0][3] = "Close"; texts[1][3] = "Đóng";
        texts[0][4] = "Please complete the quests before activating the game."; texts[1][4] = "Bạn chưa hoàn thành nhiệm vụ. Vui lòng làm theo hướng dẫn.";
        texts[0][5] = "Play Game"; texts[1][5] = "Chơi Game";
        texts[0][6] = "No network connection. Please connection to network and try again"; texts[1][6] = "Bạn đã hết lượt chơi thử. Vui lòng kết nối mạng để tăng thêm lượt chơi!";
        // Slot 7 is joined with the count and ")", so the label reads "Start Game( Trail: 3)" when
        // three plays remain.
        texts[0][7] = "( Trail: "; texts[1][7] = "( Lượt Chơi Còn Lại: ";
        texts[0][8] = "More Game"; texts[1][8] = "Chơi Thêm Game Khác";
        sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        times = sharedPref.getInt(keyTimes, 3);
        history = sharedPref.getString(TAG_HISTORY_MISSION_DONE, "");
        // The flag only changes the label in createLayout and is cleared on the first tap made
        // with zero plays.
        isFirst = sharedPref.getBoolean(TAG_IS_FIRST, true);
        
        //Get list country from file
        listCountryFromText = readFromFile(this, "country.txt");
        
        // "VN-TH" becomes ["VN","TH"]; a missing or empty asset yields [""], which matches only an
        // empty country code.
        listCountry = listCountryFromText.split("-");
        createLayout();
    }
    
    /**
     * Builds a vertical stack of the play button, the more-game button and a WebView showing the
     * guide asset, and sets it as the content view.
     */
    private void createLayout() {
    	LinearLayout rlRoot = new LinearLayout(this);
    	rlRoot.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	
    	btnSkipAds = new Button(this);
    	if (isFirst) {
    		btnSkipAds.setText(texts[langIndex][0]);
    	} else {
    		// Shows the remaining count on every launch after the first zero-play tap.
    		btnSkipAds.setText(texts[langIndex][0] + texts[langIndex][7] + times + ")");
    	}
		btnSkipAds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPref.edit();
				// With no plays left, a mission is fetched if a network is present; otherwise one
				// play is spent, committed, and the target activity is started.
				if (times <= 0) {
					if (isFirst) {
						editor.putBoolean(TAG_IS_FIRST, false);
						editor.commit();
					}
					if (isNetworkConnected()) {
						// The argument order must match params[0] to params[3] in doInBackground:
						// package, history, count, country.
						new GetMission().execute(getPackageName(), history, String.valueOf(times), cCode);
					} else {
						Toast.makeText(SplashActivity.this, texts[langIndex][6], Toast.LENGTH_LONG).show();
					}	
				} else {
					// The decrement is committed before the new activity starts, so the spent play
					// is kept even if the process ends right after.
					times -= 1;
					editor.putInt(keyTimes, times);
					editor.commit();
					startActivity(new Intent(SplashActivity.this, direct));
			    	// Finishing removes the splash from the back stack, so Back from the game does
			    	// not return here.
			    	SplashActivity.this.finish();
				}
			}
		});
		// Both buttons start hidden and are shown only when the SIM country is in the asset list.
		btnSkipAds.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)convertDP2PX(40));
		// 10dp margin on the left, top and right; the more-game button below uses the bottom
		// margin instead, so the pair shares one outer gap.
		lp.setMargins((int)convertDP2PX(10), (int)convertDP2PX(10), (int)convertDP2PX(10), 0);
    	btnSkipAds.setLayoutParams(lp);
    	
    	//More Game Button
    	btnMoreGame = new Button(this);
    	btnMoreGame.setText(texts[langIndex][8]);
    	btnMoreGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this, MoreGame.class));
			}
		});
		btnMoreGame.setVisibility(View.GONE);
		LinearLayout.LayoutParams lpMoreGame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)convertDP2PX(40));
		lpMoreGame.setMargins((int)convertDP2PX(10), 0, (int)convertDP2PX(10), (int)convertDP2PX(10));
    	btnMoreGame.setLayoutParams(lpMoreGame);
    	
        // Outside the listed countries the screen shows only the guide page, with no way to start
        // the game from here.
        if (isPlayGame(listCountry)){
        	btnSkipAds.setVisibility(View.VISIBLE);
        	btnMoreGame.setVisibility(View.VISIBLE);
        } 
        
        String summary = readFromFile(this, "guide.txt");
        wvAds = new WebView(this);
        // readFromFile drops line breaks, which HTML rendering ignores, so the guide asset still
        // displays as written.
        wvAds.loadData(summary, "text/html; charset=utf-8", "utf-8");
        wvAds.setVerticalScrollBarEnabled(false);
        wvAds.setHorizontalScrollBarEnabled(false);
        LinearLayout.LayoutParams lpwv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wvAds.setLayoutParams(lpwv);
        rlRoot.addView(btnSkipAds);
        rlRoot.addView(btnMoreGame);
        // The WebView is added last and fills the space the two 40dp buttons leave.
        rlRoot.addView(wvAds);
        this.setContentView(rlRoot, rlp);
    }
    
    /**
     * Scales by display density, for example 40dp becomes 80px on a 2.0 density screen; callers
     * cast the float to int, truncating any fraction.
     */
    private float convertDP2PX(int dp) {
    	Resources r = getResources();
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
    
    //Check whether the SIM country code is in the given list
    public boolean isPlayGame(String[] listC) {
        // Linear search with exact, case-sensitive matching, so list entries must be uppercase to
        // match.
        for (int i = 0; i < listC.length; i++) {
            if (cCode.equals(listC[i]))
                return true;
        }
        return false;
    }
    
    public String getCountryCode() {
        TelephonyManager tManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO code is lowercase, such as "vn", and can be empty when no SIM is present.
        return tManager.getSimCountryIso().toUpperCase();
    }
    
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts any active network as connected; whether the server can be reached is only found
        // out when the request runs.
        return cm.getActiveNetworkInfo() != null;
    }
    
    public static void openAppInGooglePlayASO(Context context , String key) {
        try {
            // The market scheme opens the Play Store app; when no activity handles it, the web
            // search page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + key)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + key)));
        } 
    }
    public static void openAppInGooglePlayLink(Context context , String packageName) {
        try {
            // Same fallback as the search helper, but it opens the details page of one package.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } 
    }
    
    /**
     * True when the package manager knows the package; the NameNotFoundException it throws for
     * unknown names maps to false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try	{
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Posts the player state in the background, stores the raw reply in result, then parses it on
     * the UI thread in onPostExecute, which runs only after doInBackground returns.
     */
    class GetMission extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpParams httpParameters = new BasicHttpParams();
            // Only the connection phase is limited, to 5000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("http://ads-server.example/ads/");

            // http post
            try {
                // Four form fields are added; the initial capacity of 2 simply grows.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("package_id", params[0]));
                nameValuePairs.add(new BasicNameValuePair("mission_history", params[1]));
                nameValuePairs.add(new BasicNameValuePair("times", params[2]));
                nameValuePairs.add(new BasicNameValuePair("country_code", params[3]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                // On any request failure this stays null and the reading block below throws
                // straight away.
                inputStream = entity.getContent();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // A null stream makes the reader constructor throw, which the empty catch absorbs,
                // leaving result as "", so onPostExecute takes the no-mission path and grants 3
                // plays.
                BufferedReader bReader = new BufferedReader(new InputStreamReader( inputStream,"utf-8"),8);
                StringBuilder sBuilder = new StringBuilder();
                String line = null;
                while((line = bReader.readLine()) != null) {
                    sBuilder.append(line+"\n");

                }
                inputStream.close();
                result = sBuilder.toString();
            }catch(Exception e) {

            } finally {
                // Runs whether or not reading succeeded, releasing the client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            //parse json data; only the first mission is used

            try {
                // Expects a JSON array of objects and reads only index 0; mission is assigned
                // before its keys are read, so a missing key throws after a new mission object is
                // already set.
                JSONArray jArray = new JSONArray(result);
                if(jArray.length() > 0){
                    int i = 0;
                    if (i < jArray.length()){
                        mission = new Mission();
                        JSONObject jObject = jArray.getJSONObject(i);
                        mission.setMission_id(jObject.getString("id"));
                        mission.setMission_type(jObject.getString("mission_type"));
                        mission.setMission_title(jObject.getString("mission_title"));
                        mission.setMission_messenger(jObject.getString("mission_messenger"));
                        mission.setMission_package(jObject.getString("mission_package"));
                        mission.setMission_keyword(jObject.getString("mission_keyword"));
                        mission.setBonus(jObject.getString("bonus"));
                    }

                }
            } catch (JSONException e) {
            }

            // Three outcomes: no mission grants 3 plays; a mission whose app is already installed
            // also grants 3; otherwise a non-cancelable dialog is shown.
            if (mission != null) {
                if (!appInstalledOrNot(mission.getMission_package())) {
                    builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(mission.getMission_title()).setMessage(mission.getMission_messenger());

                    // ADS missions get positive and negative buttons labeled setup and play; other
                    // types also get a neutral activate button, and their negative is labeled
                    // close.
                    if (mission.getMission_type().equals("ADS")) {
                        builder.setPositiveButton(texts[langIndex][1], new DialogInterface.OnClickListener() {
                            // The empty listeners only make the buttons exist; the real handlers
                            // are attached through getButton after show, so a tap does not dismiss
                            // the dialog by default.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNegativeButton(texts[langIndex][5], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                    } else {
                        builder.setPositiveButton(texts[langIndex][1], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNeutralButton(texts[langIndex][2], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNegativeButton(texts[langIndex][3], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                    }

                    final AlertDialog dialog = builder.create();
                    // getButton returns the dialog's buttons only after show, so show must come
                    // first.
                    dialog.show();

                    Button btnSetting = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnSetting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ASO missions open a store search for the keyword; any other type
                            // opens the details page of the mission package.
                            if (mission.getMission_type().equals("ASO")) {
                                openAppInGooglePlayASO(SplashActivity.this, mission.getMission_keyword());
                            } else {
                                openAppInGooglePlayLink(SplashActivity.this, mission.getMission_package());
                            }
                        }
                    });
                    Button btnActive = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    btnActive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (appInstalledOrNot(mission.getMission_package())) {
                                // The bonus minus one, because this tap also uses up a play: with
                                // 0 plays and bonus "5", times becomes 4; a non-numeric bonus
                                // makes parseInt throw.
                                times = times + Integer.parseInt(mission.getBonus()) - 1;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt(keyTimes, times);
                                // Appends the package to the stored history: "" becomes "x.y",
                                // then "x.y" becomes "x.y-z.w".
                                if (history.equals(""))
                                    editor.putString(TAG_HISTORY_MISSION_DONE, mission.getMission_package());
                                else
                                    editor.putString(TAG_HISTORY_MISSION_DONE, history + "-" + mission.getMission_package());
                                editor.commit();
                                dialog.cancel();
                                startActivity(new Intent(SplashActivity.this, direct));
                                SplashActivity.this.finish();
                            } else {
                                Toast.makeText(SplashActivity.this, texts[langIndex][4], Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    Button btnClose = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For ADS the negative button grants the bonus minus one and starts
                            // the game; for other types it closes the dialog and the screen
                            // without granting plays.
                            if (mission.getMission_type().equals("ADS")) {
                                times = times + Integer.parseInt(mission.getBonus()) - 1;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt(keyTimes, times);
                                editor.commit();
                                startActivity(new Intent(SplashActivity.this, direct));
                                SplashActivity.this.finish();
                            } else {
                                dialog.cancel();
                                SplashActivity.this.finish();
                            }
                        }
                    });
                } else {
                    // The mission app is already installed, so 3 plays are added without spending
                    // one: 0 becomes 3.
                    times = times + 3;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(keyTimes, times);
                    editor.commit();
                    startActivity(new Intent(SplashActivity.this, direct));
                    SplashActivity.this.finish();
                }
            } else {
            	// Also reached after any network or parse failure, since mission then stays null.
            	times = times + 3;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(keyTimes, times);
                editor.commit();
                startActivity(new Intent(SplashActivity.this, direct));
                SplashActivity.this.finish();
            }
        }
    }
    // Reads a text asset into one string, dropping line breaks
    public String readFromFile(Context context, String file) {

        // Lines are joined with no separator, so "a\nb" reads as "ab"; any failure is swallowed
        // and returns whatever was read, often "".
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getResources().getAssets()
                    .open(file, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                // Each stream is closed only if it was opened.
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }
    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        Bitmap bitmap = null;
        InputStream istr;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }
    
    @Override
    public String getPackageName() {
    	// Returns the application context's package name, which GetMission sends as package_id.
    	return getApplicationContext().getPackageName();
    }
}
