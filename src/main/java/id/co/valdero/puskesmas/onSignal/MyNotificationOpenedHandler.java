/*
 * Routes a tapped notification to a screen chosen by the "typeNotif" key in its additional data.
 * "information" opens BerandaActivity with the idInfo extra, "antrian" opens BerandaActivity with
 * no extra, and any other value or a missing key opens SettingBahasaActivity. A notification with
 * no additional data opens nothing.
 */
package id.co.valdero.puskesmas.onSignal;

import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import id.co.valdero.puskesmas.BerandaActivity;
import id.co.valdero.puskesmas.SettingBahasaActivity;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType       = result.action.type;
        JSONObject data                                  = result.notification.payload.additionalData;

        if (data != null)
        {
            // The null fallback makes a missing key yield null, which fails both equals checks and
            // lands in the final branch.
            String typeNotif = data.optString("typeNotif", null);
                if(typeNotif != null && typeNotif.equals("information")){
                Log.i("OneSignalExample", "id Info " + data.optString("idInfo"));
                Log.i("OneSignalExample", "customkey set with value: " + typeNotif);

                //Jika tipe Notifikasi Informasi atau Pengumuman==========================================================
                Intent intent = new Intent(MyApplication.getContext(), BerandaActivity.class);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an activity. REORDER_TO_FRONT brings an existing instance forward
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("idInfo",data.optString("idInfo"));
                MyApplication.getContext().startActivity(intent);
                }else if(typeNotif != null && typeNotif.equals("antrian")){
                    //Jika tipe Notifikasi Antrian Sudah Dekat=============================================================
                    Log.i("OneSignalExample", "customkey set with value: " + typeNotif);

                    Intent intent = new Intent(MyApplication.getContext(), BerandaActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    MyApplication.getContext().startActivity(intent);
                }
                else {
                //Jika tipe Notifikas Lain===============================================================================
                Intent intent = new Intent(MyApplication.getContext(), SettingBahasaActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                MyApplication.getContext().startActivity(intent);

            }

        }

    }
}
