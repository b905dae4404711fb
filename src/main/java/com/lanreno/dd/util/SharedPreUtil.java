/*
 * Static helpers that keep small pieces of app state in private SharedPreferences files: a client
 * id, the current city name, code and coordinates, a search history string, login credentials, a
 * first-boot flag and a per-user switched store. Each setter and getter opens its named file on
 * every call, and setters write with commit, so the value is on disk before they return. Getters
 * fall back to null, true or -1 when nothing was stored. updateLastKnownLoation is the only method
 * that gathers data itself: it asks the Baidu location client for one fix and saves it through
 * setLatLongt.
 */
package com.lanreno.dd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class SharedPreUtil {
    /**
     * SH_CITY, SH_LOGIN, SH_FIRST_BOOT, SH_GETUI, SH_SWTICH_STORE and SEARCH_HISTORY name separate
     * preference files; the other constants are keys inside those files.
     */
    private static final String HISTORY  = "history";
    private static final String SH_CITY = "sh city";
    private static final String SH_CITY_NAME = "sh city name";
    private static final String SH_CITY_CODE = "sh city code";
    private static final String SH_CITY_LOCATION_LAT = "sh city location latitued";
    private static final String SH_CITY_LOCATION_LONGT = "sh city location longitued";
    private static final String SH_FIRST_BOOT = " sh fistboot preference";
    private static final String SH_FIRST_BOOT_VALUE = " sh fistboot preference value";
    private static final String SH_LOGIN = " sh login preference";
    private static final String SH_GETUI = " sh gettui ";
    private static final String SH_GETUI_CLIENT_ID = " sh gettui client id";
    private static final String SH_LOGIN_NAME = "sh login name";
    private static final String SH_LOGIN_PWD = "sh login password";
    private static final String SH_SWTICH_STORE = "user switch store";
    private static final String SH_SWTICH_STORE_USER_ID = "user switch store user id";
    private static final String SH_SWTICH_STORE_STORE_ID = "user switch store store id";

    private static final String SEARCH_HISTORY  = "search history";
    public static void setGetTuiClientId(Context context, String clientId){
        SharedPreferences sp = context.getSharedPreferences(SH_GETUI, Context.MODE_PRIVATE);
        sp.edit().putString(SH_GETUI_CLIENT_ID, clientId).commit();
    }

    public static String getGeTuiClientId(Context context){
        SharedPreferences sp = context.getSharedPreferences(SH_GETUI, Context.MODE_PRIVATE);
        return sp.getString(SH_GETUI_CLIENT_ID, null);
    }

    public static String getCityName(Context context){
        SharedPreferences sp = context.getSharedPreferences(SH_CITY, Context.MODE_PRIVATE);
        return sp.getString(SH_CITY_NAME, null);
    }

    public static void setCityName(Context context, String cityName){
        SharedPreferences sp = context.getSharedPreferences(SH_CITY, Context.MODE_PRIVATE);
        sp.edit().putString(SH_CITY_NAME, cityName).commit();
    }


    /**
     * The history is one string; each setSearchHistory call replaces it whole, so any list format
     * inside it is up to the caller.
     */
    public static String getSearchHistory(Context context){
        SharedPreferences sp = context.getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
        return sp.getString(HISTORY, null);
    }

    public static void setSearchHistory(Context context, String keyWord){
        SharedPreferences sp = context.getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
        sp.edit().putString(HISTORY, keyWord).commit();
    }


    public static void setCityCode(Context context, String cityCode){
        SharedPreferences sp = context.getSharedPreferences(SH_CITY, Context.MODE_PRIVATE);
        sp.edit().putString(SH_CITY_CODE, cityCode).commit();
    }

    public static String getCityCode(Context context){
        SharedPreferences sp = context.getSharedPreferences(SH_CITY, Context.MODE_PRIVATE);
        return sp.getString(SH_CITY_CODE, null);
    }

    /**
     * Both coordinates are stored as strings and parsed with -1 passed as the default. Any
     * negative result makes the method return null, so a stored latitude of -33.9 is reported the
     * same way as no location stored at all.
     */
    public static double[] getLatLongt(Context context){
        SharedPreferences sp = context.getSharedPreferences(SH_CITY, Context.MODE_PRIVATE);
        String lat = sp.getString(SH_CITY_LOCATION_LAT, null);
        String longt = sp.getString(SH_CITY_LOCATION_LONGT, null);
        double latValue = StringUtil.strToDouble(lat, -1);
        double longtValue = StringUtil.strToDouble(longt, -1);
        if(latValue < 0 || longtValue < 0){
            return null;
        }
        return new double[]{latValue, longtValue};
    }

    /**
     * Both values go through one editor and one commit, so they are saved together.
     */
    public static void setLatLongt(Context context, double latV, double longV){
        SharedPreferences sp = context.getSharedPreferences(SH_CITY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SH_CITY_LOCATION_LAT, String.valueOf(latV));
        editor.putString(SH_CITY_LOCATION_LONGT, String.valueOf(longV));
        editor.commit();
    }

    /**
     * Nothing is written when userName is empty, which leaves earlier credentials in place. With a
     * name, the password slot is always overwritten: with the result of DDUtils.encryptToDES when
     * pwd has text, otherwise with an empty string, which getLoginPwd turns into null.
     */
    public static void setUserNameAndPassword(Context context, String userName, String pwd){
        SharedPreferences sp = context.getSharedPreferences(SH_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(!StringUtil.isEmpty(userName)){
            editor.putString(SH_LOGIN_NAME, userName);
            if(!StringUtil.isEmpty(pwd)){
                editor.putString(SH_LOGIN_PWD, DDUtils.encryptToDES(pwd, "CHANGEME"));
            }else{
                editor.putString(SH_LOGIN_PWD, "");
            }
            editor.commit();
        }
    }

    public static String getLoginUserName(Context context){
        SharedPreferences sp = context.getSharedPreferences(SH_LOGIN, Context.MODE_PRIVATE);
        return sp.getString(SH_LOGIN_NAME, null);
    }

    /**
     * Uses the same key string as setUserNameAndPassword; a missing or empty stored value returns
     * null without calling decryptByDES.
     */
    public static String getLoginPwd(Context context){
        SharedPreferences sp = context.getSharedPreferences(SH_LOGIN, Context.MODE_PRIVATE);
        String pwd = sp.getString(SH_LOGIN_PWD, null);
        if(!StringUtil.isEmpty(pwd)){
            return DDUtils.decryptByDES(pwd, "CHANGEME");
        }else{
            return null;
        }
    }

    /**
     * The default is true, so this stays true until setFirsBoot has written false, and nothing in
     * this class sets it back.
     */
    public static boolean firstBoot(Context context){
        SharedPreferences sp = context.getSharedPreferences(SH_FIRST_BOOT, Context.MODE_PRIVATE);
        return sp.getBoolean(SH_FIRST_BOOT_VALUE, true);
    }

    public static void setFirsBoot(Context context){
        SharedPreferences sp = context.getSharedPreferences(SH_FIRST_BOOT, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SH_FIRST_BOOT_VALUE, false).commit();
    }

    public static void setSwitchedStore(Context context, int userId, int storeId){
        SharedPreferences sp = context.getSharedPreferences(SH_SWTICH_STORE, Context.MODE_PRIVATE);
        sp.edit().putInt(SH_SWTICH_STORE_USER_ID, userId)
                .putInt(SH_SWTICH_STORE_STORE_ID, storeId)
                .commit();
    }

    /**
     * Only one user and store pair is kept. The store id is returned only when the stored user id
     * equals useId, otherwise -1: after setSwitchedStore(ctx, 7, 42), getSwitchedStore(ctx, 7)
     * gives 42 and getSwitchedStore(ctx, 8) gives -1.
     */
    public static int getSwitchedStore(Context context, int useId){
        SharedPreferences sp = context.getSharedPreferences(SH_SWTICH_STORE, Context.MODE_PRIVATE);
        int id = sp.getInt(SH_SWTICH_STORE_USER_ID, -1);
        int storeId = sp.getInt(SH_SWTICH_STORE_STORE_ID, -1);
        if(id != useId){
            storeId = -1;
        }
        return storeId;
    }

    /**
     * Builds a new LocationClient on each call and returns at once; the fix arrives later on the
     * listener.
     */
    public static void updateLastKnownLoation(final Context context) {
        final LocationClient mLocationClient = new LocationClient(context);
        BDLocationListener myListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // The client is stopped on the first callback, so only one fix is taken and saved
                // per call.
                mLocationClient.stop();
                setLatLongt(context, location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onReceivePoi(BDLocation arg0) {}
        };

        mLocationClient.registerLocationListener(myListener);
        boolean mLocationInit = false;
        try {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Coordinates come back in the bd09ll system, and those values are what setLatLongt
            // stores.
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            mLocationClient.setLocOption(option);
            mLocationInit = true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(mLocationInit) {
            mLocationClient.start();
        }

        // requestLocation runs only when the client reports itself started after start.
        if(mLocationInit && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }


}
