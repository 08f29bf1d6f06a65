package com.sdk.newtrend2;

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
import android.widget.Button;
import android.widget.Toast;

import com.mliquid.gba.SplashScreenActivity;
import com.vallatec.puzzle.Game;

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
    private String keyTimes = "TIMES";
    private SharedPreferences sharedPref;
    private int times;
    private boolean isFirst;
    private Mission mission;
    AlertDialog.Builder builder;
    private String cCode;
    private Button btnSkipAds;
    private String[][] texts;
    private int lang = 0;
    public Class direct;
    private Button btnFinishGame;
    private String history;
    private String TAG_HISTORY_MISSION_DONE = "HISTORY_MISSION_DONE";
    private String TAG_IS_FIRST = "IS_FIRST";
    private String[] listCountry;
    private String listCountryFromText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cCode = getCountryCode();
        if (cCode.equals("VN")) {
            lang = 1;
        } else {
            lang = 0;
        }
        texts = new String[2][9];
        texts[0][0] = "Start Game"; texts[1][0] = "Chơi Game";
        texts[0][1] = "Setup Game"; texts[1][1] = "Cài Đặt";
        texts[0][2] = "Active Game"; texts[1][2] = "Kích Hoạt Game";
        texts[0][3] = "Close"; texts[1][3] = "Đóng";
        texts[0][4] = "Please complete the quests before activating the game."; texts[1][4] = "Bạn chưa hoàn thành nhiệm vụ. Vui lòng làm theo hướng dẫn.";
        texts[0][5] = "Play Game"; texts[1][5] = "Chơi Game";
        texts[0][6] = "No network connection. Please connection to network and try again";
        texts[1][6] = "Bạn đã hết lượt chơi thử. Vui lòng kết nối mạng để tăng thêm lượt chơi!";
        texts[0][7] = "( Trail: "; texts[1][7] = "( Lượt Chơi Còn Lại: ";
        texts[0][8] = "More Game"; texts[1][8] = "Chơi Thêm Game Khác";
        sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        times = sharedPref.getInt(keyTimes, 3);
        history = sharedPref.getString(TAG_HISTORY_MISSION_DONE, "");
        isFirst = sharedPref.getBoolean(TAG_IS_FIRST, true);
        listCountryFromText = readFromFile(this, "country.txt");
        listCountry = listCountryFromText.split("-");
        if (isPlayGame(listCountry)) {
            direct = SplashScreenActivity.class;
        } else {
            direct = Game.class;
        }
        if (direct == Game.class) {
            startActivity(new Intent(this, direct));
            finish();
        } else {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (times <= 0) {
                if (isFirst) {
                    editor.putBoolean(TAG_IS_FIRST, false);
                    editor.commit();
                }
                if (isNetworkConnected()) {
                    new GetMission().execute(this.getPackageName(), history, String.valueOf(times), cCode);
                } else {
                    Toast.makeText(this, texts[lang][6], Toast.LENGTH_LONG).show();
                }
            } else {
                times--;
                editor.putInt(keyTimes, times);
                editor.commit();
                startActivity(new Intent(this, direct));
                finish();
            }
        }
    }
    private float convertDP2PX(int dp) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public boolean isPlayGame (String[] listC) {
        for (int i = 0; i < listC.length; i++) {
            if (cCode.equals(listC[i])) {
                return true;
            }
        }
        return false;
    }
    public String getCountryCode(){
        TelephonyManager tManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tManager.getSimCountryIso().toUpperCase();
    }
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
    public void openAppInGooglePlayASO(Context context, String key){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + key)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        } catch (ActivityNotFoundException e) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + key)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));}
    }
    public void openAppInGooglePlayLink(Context context, String packageName){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        } catch (ActivityNotFoundException e) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));}
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager mPackageManager = this.getPackageManager();
        boolean app_installed;
        try {
            mPackageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    public String readFromFile(Context context, String fileName) {
        StringBuilder returnString = new StringBuilder();
        InputStream inStream = null;
        InputStreamReader inStreamReader = null;
        BufferedReader bReader = null;
        try {
            inStream = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            inStreamReader = new InputStreamReader(inStream);
            bReader = new BufferedReader(inStreamReader);
            String line = "";
            while ((line = bReader.readLine()) != null) returnString.append(line);
        } catch ( Exception e ) { e.getMessage(); } finally {
            try { if (inStreamReader != null) inStreamReader.close(); if (inStream != null) inStream.close(); if (bReader != null) bReader.close(); } catch (Exception ex) {ex.getMessage();}
        }
        return returnString.toString();
    }
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }
    public String getPackageName() {
        return getApplicationContext().getPackageName();
    }
    class GetMission extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(String... strings) {
            // http post data to server and get mission
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000); // 5s
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost("http://adserver.example/ads/");
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("package_id", strings[0]));
                nameValuePairs.add(new BasicNameValuePair("mission_history", strings[1]));
                nameValuePairs.add(new BasicNameValuePair("times", strings[2]));
                nameValuePairs.add(new BasicNameValuePair("country_code", strings[3]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                StringBuilder sBuilder = new StringBuilder();
                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }
                inputStream.close();
                result = sBuilder.toString();
            } catch (Exception e) {
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Parse JSON
            try {
                JSONArray jArray = new JSONArray(result);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        if (!appInstalledOrNot(jObject.getString("mission_package"))) {
                            mission = new Mission();
                            mission.setMission_id(jObject.getString("id"));
                            mission.setMission_type(jObject.getString("mission_type"));
                            mission.setMission_title(jObject.getString("mission_title"));
                            mission.setMission_messenger(jObject.getString("mission_messenger"));
                            mission.setMission_package(jObject.getString("mission_package"));
                            mission.setMission_keyword(jObject.getString("mission_keyword"));
                            mission.setBonus(jObject.getString("bonus"));
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
            }
            // Draw Mission
            if (mission != null) {
                if (!appInstalledOrNot(mission.getMission_package())) {
                    // create dialog
                    builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(mission.getMission_title())
                            .setMessage(mission.getMission_messenger());
                    if (mission.getMission_type().equals("ADS")) {
                        builder.setPositiveButton(texts[lang][1], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNegativeButton(texts[lang][5], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                    } else {
                        builder.setPositiveButton(texts[lang][1], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNeutralButton(texts[lang][2], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNegativeButton(texts[lang][3], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                    }
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mission.getMission_type().equals("ASO")) {
                                openAppInGooglePlayASO(SplashActivity.this, mission.getMission_keyword());
                            } else {
                                openAppInGooglePlayLink(SplashActivity.this, mission.getMission_package());
                            }
                        }
                    });
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Kiem tra xem da cai dat hay chua
                            if (appInstalledOrNot(mission.getMission_package())) {
                                times = times + Integer.parseInt(mission.getBonus()) - 1;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt(keyTimes, times);
                                // Neu complete thi luu history lai
                                if (history.equals("")) {
                                    editor.putString(TAG_HISTORY_MISSION_DONE, mission.getMission_package());
                                } else {
                                    editor.putString(TAG_HISTORY_MISSION_DONE, history + "-" + mission.getMission_package());
                                }
                                editor.commit();
                                dialog.cancel();
                                startActivity(new Intent(SplashActivity.this, direct));
                                finish();
                            } else {
                                Toast.makeText(SplashActivity.this, texts[lang][4], Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cong them luot choi theo bonus
                            if (mission.getMission_type().equals("ADS")) {
                                times = times + Integer.parseInt(mission.getBonus()) - 1;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt(keyTimes, times);
                                editor.commit();
                                startActivity(new Intent(SplashActivity.this, direct));
                                finish();
                            } else {
                                dialog.cancel();
                                finish();
                            }
                        }
                    });
                } else {
                    times = times + 3;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(keyTimes, times);
                    editor.commit();
                    startActivity(new Intent(SplashActivity.this, direct));
                    finish();
                }
            } else {
                times = times + 3;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(keyTimes, times);
                editor.commit();
                startActivity(new Intent(SplashActivity.this, direct));
                finish();
            }
        }
    }
}
