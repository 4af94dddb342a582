package stubs;

import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

/**
 * Stand-ins for what a phone gives the app and Robolectric, its host here, does not: the centre's
 * server (PuskesmasServer on 127.0.0.1, which the "puskesmas.server" setting points the app at),
 * the content provider that Android creates from the manifest (Picasso's), media decoding for the
 * spoken clips, and a device id. siapkan() runs before the app's own classes do.
 */
public final class Host {
    public static final String DEVICE_ID = "3f1c2a9b7d5e4f60";
    private static PuskesmasServer server;

    private Host() {
    }

    /** Starts the server (once, or again after putus()), seeds it afresh and installs the stand-ins. */
    public static PuskesmasServer siapkan() throws IOException {
        if (server == null || server.berhenti) {
            server = new PuskesmasServer(server == null ? 0 : server.port);
            System.setProperty("puskesmas.server", server.url());
        }
        server.muat();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        return server;
    }

    /** Takes the centre's server off the network until the next siapkan(). */
    public static void putus() {
        server.berhenti();
    }
}
