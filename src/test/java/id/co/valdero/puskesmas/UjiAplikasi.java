package id.co.valdero.puskesmas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.PuskesmasServer;

/** What the tests share: the host's stand-ins and stub server, the stored language, waiting, toasts. */
@RunWith(RobolectricTestRunner.class)
public abstract class UjiAplikasi {
    protected PuskesmasServer server;

    @Before
    public void siapkan() throws IOException {
        server = Host.siapkan();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The home screen, opened with the language stored as the language screen stores it. */
    protected static BerandaActivity beranda(String bahasa) {
        prefs("pilihbahasa").edit().putString("in", bahasa).commit();
        return Robolectric.buildActivity(BerandaActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; the app's server calls run on real threads. */
    protected static void tunggu(BooleanSupplier kondisi) {
        for (int i = 0; i < 200 && !kondisi.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kondisi.getAsBoolean());
    }

    protected static void tungguToast(String text) {
        tunggu(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void klik(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View layar(BerandaActivity beranda, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = beranda.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /** The class name of the activity that the given activity (or the application) started last. */
    protected static String dibuka(Activity activity) {
        Intent intent = activity == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
