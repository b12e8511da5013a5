package com.welvevo.naviafleet.models;

/**
 * The signed-in user as the auth call answers it; SharePreferences stores it as JSON.
 */
public class UserInfo {
    public String display_name;
    public String plan;
    public String user_name;
    public String avatar;
    public String api_token;
    public settings settings;
}
