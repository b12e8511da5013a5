/*
 * Stores the login, language, connection flag and user object as key-value entries, all written
 * through one editor created when the instance is built. The user is saved as Gson JSON and read
 * back into UserInfo.
 */
package com.welvevo.naviafleet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welvevo.naviafleet.models.UserInfo;

/**
 * Wraps the private WelveVoPref preferences file. Every save commits synchronously on the calling
 * thread.
 */
public class SharePreferences {
    /**
     * Static, so each new instance replaces it for all instances, while each instance keeps its
     * own editor.
     */
    private static SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private static final String KEY_PREF = "WelveVoPref";
    private static final String USER_ID = "user";
    private static final String LOGIN_ID = "login";
    private static final String CONNECTED_ID = "isConnected";
    private static final String LANG_ID = "lang";


    public SharePreferences(Context context) {
        super();
        sharedPref = context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        editor  = sharedPref.edit();
    }

    public void saveLogin(String mail) {
        editor.putString(LOGIN_ID, mail);
        editor.commit();
    }

    public String getLogin() {
        return sharedPref.getString(LOGIN_ID, "");
    }

    public void saveLang(String lang) {
        editor.putString(LANG_ID, lang);
        editor.commit();
    }

    public String getLang() {
        // Defaults to fr_FR when nothing was saved, including after deleteAllPref.
        return sharedPref.getString(LANG_ID, "fr_FR");
    }

    public void setIsconnected(Boolean isConnected) {
        editor.putBoolean(CONNECTED_ID, isConnected);
        editor.commit();
    }

    public Boolean getIsconnected() {
        return sharedPref.getBoolean(CONNECTED_ID, false);
    }

    public  void saveUser(UserInfo userInfo) {
        Gson gson = new Gson();
        String json = gson.toJson(userInfo);
        editor.putString(USER_ID, json);
        editor.commit();
    }

    public UserInfo getUser() {
        Gson gson = new Gson();
        String json = sharedPref.getString( USER_ID, "");
        // With nothing saved, the empty default makes Gson return null, so callers get null rather
        // than an empty UserInfo.
        return gson.fromJson(json, UserInfo.class);
    }

    public void deleteAllPref() {
        editor.clear();
        editor.commit();
    }
}
