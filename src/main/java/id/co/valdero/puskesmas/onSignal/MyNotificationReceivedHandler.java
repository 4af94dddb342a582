/*
 * Logs the additional data of each notification received while the SDK is running, and the
 * "customkey" value when present. It does not change how the notification is shown.
 */
package id.co.valdero.puskesmas.onSignal;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        if( data != null){
            Log.i("OneSignalExample", "data: " + data);
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
