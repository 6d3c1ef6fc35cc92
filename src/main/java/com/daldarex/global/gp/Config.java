/*
 * Groups static final string constants for app and partner identifiers, platform ids, package
 * names and two API host names, read directly as Config fields.
 */
package com.daldarex.global.gp;

public class Config {

    public final static String appId = "YOUR_APP_ID";
    public final static String partner_id = "YOUR_PARTNER_ID";

    public final static String platform_id = "59";
    public final static String platform_id_E = "70";
    public final static String packageName = "com.daldarex.global.gp";
    public final static String apiAddress1 = "api1.example";
    public final static String apiAddress2 = "api2.example";
    public final static String gamePkg = "com.daldarex.global";
}
