/*
 * Takes over how each incoming OneSignal notification is shown. It sets the app's large and small
 * icons, auto-cancel, a vibration pattern, a green light and an accent colour before displaying
 * the notification.
 */
package id.co.valdero.puskesmas.onSignal;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import id.co.valdero.puskesmas.R;

import java.math.BigInteger;

public class MyNotificationExtenderService extends NotificationExtenderService{

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        OverrideSettings overrideSettings = new OverrideSettings();
        // The extender uses MyApplication.getContext(), which relies on MyApplication.onCreate
        // having stored the context first.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                builder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.ic_logo_puskesmas));
                builder.setSmallIcon(R.drawable.ic_notif);
                builder.setAutoCancel(true);

                // Values alternate between off and on times in milliseconds, starting with a
                // delay: 300 off, 600 on, 300 off, 600 on, 300 off, 1000 on.
                long[] vibrate = {300,600,300,600,300,1000};
                builder.setVibrate(vibrate);

                builder.setLights(Color.GREEN, 500, 500);
                builder.setColor(Color.GREEN);

                // This call runs after the green setColor above, so its colour is the one the
                // notification keeps.
                return builder.setColor(new BigInteger("FF0000FF", 16).intValue());
            }
        };

        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);

        // Returning true tells the SDK that this service has handled display.
        return true;
    }

}
