/*
 * Central constants for the app: string keys under which settings, first-visit flags, user profile
 * fields, location and language choices and map refresh times are stored, the name of the PHP
 * session cookie, map and image sizes, a default coordinate and folder paths on external storage.
 */
package com.welmelin.welmelin.constant;

import android.os.Environment;

public class ConstantWelmelin {
    
    /** welcome show time config key */
    public static final String SP_WELCOME_SHOW_TIME = "WELCOME_SHOW_TIME";
    /** welcome show times table key */
    public static final String FIRST_HOMEPAGE = "FIRST_HOMEPAGE";
    public static final String FIRST_ME = "FIRST_ME";
    public static final String FIRST_POST = "FIRST_POST";
    public static final String FIRST_ACT_ALL = "FIRST_ACT_ALL";
    
    /**
     * Matches the default session cookie name used by PHP.
     */
    public static final String WELMELIN_SESSION = "PHPSESSID";
    public static final String SP_USERNAME = "USERNAME";
    public static final String SP_USERLOGO = "USERLOGO";
    public static final String SP_USERPHONE = "USERPHONE";
    public static final String SP_COUNTRYCODE = "COUNTRYCODE";
    public static final String SP_CLIENTID = "CLIENTID";
    public static final String SP_USERID = "USERID";
    public static final String SP_USERPWD = "USERPWD";
    public static final String SP_INVITER_PHONE = "INVITER_PHONE";
    public static final String SP_INVITER_COUNTRY_CODE = "INVITER_COUNTRY_CODE";

    public static final String SP_LONGITUDE = "LONGITUDE";
    public static final String SP_LATITUDE = "LATITUDE";
    public static final String SP_ISFIRST = "ISFIRST";
    
    public static final String SP_LANGUAGE = "LANGUAGE";
    public static final String LANGUAGE_CHINESE = "LANGUAGE_CHINESE";
    public static final String LANGUAGE_ENGLISH = "LANGUAGE_ENGLISH";


    public static final String CACHED_FOLLOWING_RECORDS_NUMBER_FOR_MAP = "CACHED_FOLLOWING_RECORDS_NUMBER_FOR_MAP";

    public static final String CACHED_RECOMMEND_RECORDS_NUMBER_FOR_MAP = "CACHED_RECOMMEND_RECORDS_NUMBER_FOR_MAP";

    public static final String WELMELIN_CODE = "93468";

    // COLOR VAR
    public static final String HASHTAG_COLOR = "#345d99";

    public static final int IMAGE_ROUND_PIXELS = 20;

    public static final String FOLLOWING_MAP_REFRESH_TIME = "FOLLOWING_MAP_REFRESH_TIME";
    public static final String RECOMMEND_MAP_REFRESH_TIME = "RECOMMEND_MAP_REFRESH_TIME";

    /**
     * Default coordinate pair. DEFAULT_LNG holds the longitude and DEFAULT_LAT the latitude, as
     * values rather than the storage keys SP_LONGITUDE and SP_LATITUDE.
     */
    public static final double DEFAULT_LNG = 116.3;
    public static final double DEFAULT_LAT = 39.9;

    public static final int MAP_MARKER_PHOTO_DIMENSION = 100;

    /**
     * The paths are built once, when the class is first loaded, from the external storage root, so
     * a later change to that root is not picked up. Each ends with a slash so a file name can be
     * appended directly, and FILE_PATH_TEMP is the temp folder inside FILE_PATH.
     */
    public static final String FILE_DCIM_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
    public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/welmelin/";
    
    public static final String FILE_PATH_TEMP = Environment.getExternalStorageDirectory().getPath() + "/welmelin/temp/";
}
