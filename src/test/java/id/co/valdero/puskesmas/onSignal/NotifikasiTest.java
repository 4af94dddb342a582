/*
 * Tests notification handling: buka builds a OneSignal open result with a typeNotif and idInfo and
 * passes it to MyNotificationOpenedHandler, which starts an activity chosen by that type. Other
 * tests build the home screen from the information intent and follow it to the info pop-up. One
 * test feeds a raw payload to MyNotificationExtenderService and checks the posted notification.
 * The last checks that the OneSignal player id ends up in the app's own "onesignal" preferences.
 */
package id.co.valdero.puskesmas.onSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import id.co.valdero.puskesmas.BerandaActivity;
import id.co.valdero.puskesmas.InfoActivity;
import id.co.valdero.puskesmas.R;
import id.co.valdero.puskesmas.SettingBahasaActivity;
import id.co.valdero.puskesmas.UjiAplikasi;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Notifications as OneSignal drives them, and the information pop-up. */
public class NotifikasiTest extends UjiAplikasi {

    /**
     * The open result is built by hand with empty action and notification objects; only
     * additionalData carries the values the handler reads.
     */
    static Intent buka(String typeNotif) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        // Every call sends idInfo "7", so tests can check which routes pass it on.
        result.notification.payload.additionalData = new JSONObject().put("typeNotif", typeNotif).put("idInfo", "7");
        new MyNotificationOpenedHandler().notificationOpened(result);
        // The handler starts its activity from the application, so the intent is read from the
        // application's shadow.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void notifikasiDiarahkanMenurutJenisnya() throws Exception {
        // "information" leads to home and carries the idInfo extra along.
        Intent informasi = buka("information");
        assertEquals(BerandaActivity.class.getName(), informasi.getComponent().getClassName());
        assertEquals("7", informasi.getStringExtra("idInfo"));
        Intent antrian = buka("antrian");
        assertEquals(BerandaActivity.class.getName(), antrian.getComponent().getClassName());
        // "antrian" also leads to home, but without the idInfo extra.
        assertNull(antrian.getStringExtra("idInfo"));
        // Any other type, here "promo", opens the language screen.
        assertEquals(SettingBahasaActivity.class.getName(), buka("promo").getComponent().getClassName());
    }

    @Test
    public void informasiDitampilkanLaluDitutup() throws Exception {
        prefs("pilihbahasa").edit().putString("in", "in").commit();
        // Home is built from the intent the handler produced, so it receives the idInfo extra.
        BerandaActivity beranda = Robolectric.buildActivity(BerandaActivity.class, buka("information")).setup().get();
        // Home starts InfoActivity only after a server reply, so the test polls for it.
        tunggu(() -> shadowOf(beranda).peekNextStartedActivity() != null);
        Intent intent = shadowOf(beranda).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // InfoActivity shows its content in a dialog, read here as the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvcontent)).getText().toString().startsWith("Imunisasi Gratis"));
        // Closing the pop-up opens the language screen and finishes the info screen.
        dialog.findViewById(R.id.ibclose).performClick();
        assertEquals(SettingBahasaActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void extenderMenampilkanNotifikasiDenganWarnanya() throws Exception {
        // A notification that arrives while the app is in the background: OneSignal keeps the
        // activities of earlier tests as in focus, where it would show an in-app alert instead.
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        // create() runs the service's setup without any work being queued.
        MyNotificationExtenderService service = Robolectric.buildService(MyNotificationExtenderService.class).create().get();
        // The payload is laid out as OneSignal receives it. "custom" is itself a JSON string
        // holding the id "i" and the additional data "a" with the type.
        JSONObject payload = new JSONObject().put("alert", "Antrian Anda sudah dekat").put("title", "Puskesmas")
                .put("custom", new JSONObject().put("i", "c8f0a7e2-0000-4000-8000-000000000001")
                        .put("a", new JSONObject().put("typeNotif", "antrian")).toString());
        // The work intent carries the payload as a string, a restoring flag and a timestamp in
        // seconds.
        Intent work = new Intent().putExtra("json_payload", payload.toString()).putExtra("restoring", false)
                .putExtra("timestamp", System.currentTimeMillis() / 1000);
        // onHandleWork is declared on NotificationExtenderService, so it is looked up there.
        // setAccessible lets the call go through whatever access it is declared with.
        Method onHandleWork = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification posted is checked.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The test expects this exact colour value on the notification.
        assertEquals(0xFF0000FF, notification.color);
        assertEquals("Antrian Anda sudah dekat", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void playerIdDisimpan() {
        // The player id is seeded where OneSignal keeps it, under "GT_PLAYER_ID".
        app().getSharedPreferences("OneSignal", Context.MODE_PRIVATE).edit().putString("GT_PLAYER_ID", "pemain-42").commit();
        // Running the application's onCreate again sets up OneSignal, which then reports the
        // stored id.
        app().onCreate();
        // The id arrives through a callback, so the test polls until it has been copied under
        // "playerid".
        tunggu(() -> "pemain-42".equals(prefs("onesignal").getString("playerid", null)));
    }
}
