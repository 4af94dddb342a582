/*
 * These are Robolectric tests of the home screen, each started with a stored language code through
 * UjiAplikasi's beranda helper. Each test drives the screen with clicks and waits for the
 * background answers before checking the views. They cover the queue counts and the greeting, the
 * retry toast once Host.putus has been called, the dialog that each menu opens, the bottom sheet
 * and the back button, and the settings button's hand-off to the language screen.
 */
package id.co.valdero.puskesmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.Test;

import stubs.Host;

public class BerandaActivityTest extends UjiAplikasi {

    @Test
    public void angkaAntrianDariServerDalamBahasaTersimpan() {
        BerandaActivity beranda = beranda("jv");
        TextView saatIni = beranda.findViewById(R.id.tvantriansaatini);
        // The test waits until the counter leaves the "-" it shows before the answer; reading it
        // earlier would race the background request.
        tunggu(() -> !saatIni.getText().toString().equals("-"));
        // server.hariIni(true) and server.hariIni(false) supply the two figures the screen must
        // show, so the check follows whatever the test server holds.
        assertEquals(String.valueOf(server.hariIni(true)), saatIni.getText().toString());
        assertEquals(String.valueOf(server.hariIni(false)), ((TextView) beranda.findViewById(R.id.tvsisaantrian)).getText().toString());
        // The greeting must follow the stored "jv" choice.
        assertEquals("Sugeng Rawuh", ((TextView) beranda.findViewById(R.id.tollselamat)).getText().toString());
    }

    @Test
    public void serverTakTerjangkauBerakhirDiToast() {
        // Host.putus is called before the screen starts, so its first request fails and the retry
        // toast must appear.
        Host.putus();
        beranda("in");
        tungguToast("Gagal, Silahkan Ulangi Lagi");
    }

    @Test
    public void menuMembukaDialogMasuk() {
        BerandaActivity beranda = beranda("in");
        // These are parallel arrays: the menu at index i must open a dialog whose button reads the
        // string at the same index.
        int[] menu = {R.id.llreqjadwal, R.id.llkotaksaran, R.id.llstatuslayanan};
        int[] tombol = {R.string.lanjut, R.string.masuk, R.string.lihat};
        for (int i = 0; i < menu.length; i++) {
            klik(beranda, menu[i]);
            // The dialog is found by the tag "BerandaActivity" and dismissed before the next
            // round, so each lookup finds the newly opened one.
            Button masuk = layar(beranda, "BerandaActivity").findViewById(R.id.btmasuk);
            assertEquals(beranda.getString(tombol[i]), masuk.getText().toString());
            ((DialogFragment) beranda.getSupportFragmentManager().findFragmentByTag("BerandaActivity")).dismiss();
        }
        klik(beranda, R.id.llmore);
        // The profile entry sits in the bottom sheet, so the sheet is opened first.
        beranda.bottomSheetView.findViewById(R.id.btprofil).performClick();
        Button lihat = layar(beranda, "BerandaActivity").findViewById(R.id.btmasuk);
        assertEquals(beranda.getString(R.string.lihat), lihat.getText().toString());
    }

    @Test
    public void lembarBawahDanTombolKembali() {
        BerandaActivity beranda = beranda("in");
        TextView saatIni = beranda.findViewById(R.id.tvantriansaatini);
        tunggu(() -> !saatIni.getText().toString().equals("-"));
        klik(beranda, R.id.llmore);
        assertTrue(beranda.bottomSheetDialog.isShowing());
        beranda.bottomSheetView.findViewById(R.id.tvtotop).performClick();
        assertFalse(beranda.bottomSheetDialog.isShowing());

        klik(beranda, R.id.llinfopenyakit);
        assertTrue(layar(beranda, "sub").isShown());
        // Back from a sub screen removes it and keeps the activity. Only the later back on the
        // home screen finishes it.
        beranda.onBackPressed();
        assertNull(layar(beranda, "sub"));
        assertFalse(beranda.isFinishing());
        // Back on the home screen, the queue counts are refreshed again.
        saatIni.setText("-");
        // This idles the main looper over a minute of simulated time so that posted and delayed
        // work can run. Setting the text to "-" beforehand shows the counter was written again
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        tunggu(() -> !saatIni.getText().toString().equals("-"));
        beranda.onBackPressed();
        assertTrue(beranda.isFinishing());
    }

    @Test
    public void pengaturanMembukaPilihanBahasa() {
        BerandaActivity beranda = beranda("md");
        klik(beranda, R.id.llmore);
        beranda.bottomSheetView.findViewById(R.id.btsetting).performClick();
        // The settings button must send "s" = "set", which stops SettingBahasaActivity from
        // skipping straight back to the home screen, and it must finish this screen.
        assertEquals("set", org.robolectric.Shadows.shadowOf(beranda).getNextStartedActivity().getStringExtra("s"));
        assertTrue(beranda.isFinishing());
    }
}
