/*
 * Runs once at process start. It keeps the application context in a static field for code that has
 * no Context of its own, and initialises the OneSignal SDK with the app's opened and received
 * handlers and no location prompt. When the SDK reports the device's user id, the id is kept in
 * PLAYER_ID and written to shared preferences.
 */
package id.co.valdero.puskesmas.onSignal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.onesignal.OneSignal;

import id.co.valdero.puskesmas.ClassConfigPublic;

public class MyApplication extends Application {

    private static Context context;
    public static String PLAYER_ID;

    public static Context getContext(){
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.context = getApplicationContext();
        // initialize the SDK
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .autoPromptLocation(false)
                .init();

        // The callback can arrive after onCreate returns, so PLAYER_ID stays null until it fires.
        // commit writes the id synchronously.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "Player Id:" + userId);
                PLAYER_ID=userId;
                SharedPreferences.Editor editor = getSharedPreferences(ClassConfigPublic.SHAREDPREF_ONE_SIGNAL, Context.MODE_PRIVATE).edit();
                editor.putString(ClassConfigPublic.PLAYER_ID, userId);
                editor.commit();
            }
        });

    }
}
