/*
 * Tests the suggestion box, the patient profile and the service status, each reached through the
 * home screen's NIK login dialog and answered by the server that is set up before each test. The
 * masuk helper clicks a menu, finds the login dialog fragment by its tag and submits the NIK.
 * Because server calls finish off the main thread, the tests then use tunggu or tungguToast to
 * poll for the fragment, text or toast they expect. Most tests start from beranda, which stores
 * the language first. The last test builds the status screen straight from an intent instead.
 */
package id.co.valdero.puskesmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import id.co.valdero.puskesmas.fargmentActivity.KotakSaranFragment;
import id.co.valdero.puskesmas.fargmentActivity.ProfilPasienFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The suggestion box, the patient profile and the service status. */
public class LayananPasienTest extends UjiAplikasi {

    /** Opens a menu's login dialog and logs in with the NIK. */
    static void masuk(BerandaActivity beranda, View menu, String nik) {
        // Clicking the menu entry is what shows the login dialog, so this must come before looking
        // it up.
        menu.performClick();
        // layar idles the main looper first, so the dialog fragment is attached and has a view by
        // the time it is looked up by the "BerandaActivity" tag.
        View login = layar(beranda, "BerandaActivity");
        ((EditText) login.findViewById(R.id.edNik)).setText(nik);
        login.findViewById(R.id.btmasuk).performClick();
    }

    @Test
    public void saranTerkirim() {
        BerandaActivity beranda = beranda("in");
        masuk(beranda, beranda.findViewById(R.id.llkotaksaran), "3515010101900001");
        // The login result arrives from a server call, so the suggestion fragment only replaces
        // the frame after polling.
        tunggu(() -> beranda.getSupportFragmentManager().findFragmentById(R.id.frplace) instanceof KotakSaranFragment);
        // A successful login leaves a session token in the "nameshared" preferences, and the
        // suggestion form depends on it.
        assertNotNull(prefs("nameshared").getString("token", null));

        ((EditText) beranda.findViewById(R.id.edjudul)).setText("Ruang tunggu");
        ((EditText) beranda.findViewById(R.id.edsaran)).setText("Mohon ditambah kursi");
        klik(beranda, R.id.btkirimsaran);
        // The expected toast quotes the title typed above, so changing the title text means
        // changing this string too.
        tungguToast("Terima kasih, saran \"Ruang tunggu\" sudah kami terima");
        // After sending, the app starts the home screen again and finishes the current one.
        assertEquals(BerandaActivity.class.getName(), dibuka(beranda));
        assertTrue(beranda.isFinishing());
    }

    @Test
    public void nikTakTerdaftarMenampilkanPesanServer() {
        BerandaActivity beranda = beranda("in");
        masuk(beranda, beranda.findViewById(R.id.llkotaksaran), "3515010000000009");
        // The message in the toast comes from the server and names the rejected NIK.
        tungguToast("NIK 3515010000000009 belum terdaftar");
    }

    @Test
    public void aturanIsianSaranDanTokenTakDikenal() {
        // A token the server does not know, stored before the home screen opens.
        prefs("nameshared").edit().putString("token", "sesi-lama").commit();
        BerandaActivity beranda = beranda("in");
        List<ShadowMediaPlayer> pemutar = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the voice prompt's player can be
        // checked once the fragment is removed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> pemutar.add(shadow));
        KotakSaranFragment kotakSaran = new KotakSaranFragment();
        // The fragment is placed directly, skipping login, so the stored stale token is the one
        // that gets sent.
        beranda.getSupportFragmentManager().beginTransaction().replace(R.id.frplace, kotakSaran).commitNow();
        EditText judul = beranda.findViewById(R.id.edjudul);
        EditText saran = beranda.findViewById(R.id.edsaran);

        // A one-character title counts as not filled in: the error appears on the title's
        // TextInputLayout.
        judul.setText("A");
        klik(beranda, R.id.btkirimsaran);
        assertEquals(beranda.getString(R.string.harus_diisi), ((TextInputLayout) beranda.findViewById(R.id.iljudul)).getError());
        // Two characters pass the title check, so the next failure is the empty suggestion field.
        judul.setText("AB");
        klik(beranda, R.id.btkirimsaran);
        assertEquals(beranda.getString(R.string.harus_diisi), saran.getError());
        // Besides the field error, a toast asks the user to check the form.
        assertEquals(beranda.getString(R.string.cek_isian), ShadowToast.getTextOfLatestToast());

        saran.setText("Antrian lama");
        klik(beranda, R.id.btkirimsaran);
        // With both fields valid, the request reaches the server, and the server refuses the stale
        // token.
        tungguToast("Sesi tidak dikenal, silahkan masuk lagi");

        // Leaving the screen frees its voice prompt's player.
        beranda.getSupportFragmentManager().beginTransaction().remove(kotakSaran).commitNow();
        // The first player recorded belongs to the voice prompt, and removing the fragment must
        // move it to END.
        assertEquals(ShadowMediaPlayer.State.END, pemutar.get(0).getState());
    }

    @Test
    public void profilPasienDariServer() {
        // The profile test runs with the stored language "jv". The stored language does not change
        // the expected name, birth date or allergy text.
        BerandaActivity beranda = beranda("jv");
        // The profile button lives in the bottom sheet, which this click opens.
        klik(beranda, R.id.llmore);
        masuk(beranda, beranda.bottomSheetView.findViewById(R.id.btprofil), "3515010101900001");
        tunggu(() -> beranda.getSupportFragmentManager().findFragmentById(R.id.frplace) instanceof ProfilPasienFragment);
        TextView nama = beranda.findViewById(R.id.tvnamapasienprofil);
        // The profile fields are filled after a server reply, so the test waits until the name is
        // no longer empty.
        tunggu(() -> nama.getText().length() > 0);
        assertEquals("Siti Aminah", nama.getText().toString());
        // The birth date is shown as day, short month name and year.
        assertEquals("01-Jan-1990", ((TextView) beranda.findViewById(R.id.tvtgllahirprofile)).getText().toString());
        assertEquals("Penisilin", ((TextView) beranda.findViewById(R.id.tvalergiprofile)).getText().toString());
    }

    @Test
    public void statusPelayananAntrianPasien() {
        BerandaActivity beranda = beranda("in");
        masuk(beranda, beranda.findViewById(R.id.llstatuslayanan), "3515010101900001");
        // The status login starts another activity rather than swapping a fragment, so the test
        // polls for a started intent.
        tunggu(() -> shadowOf(beranda).peekNextStartedActivity() != null);
        Intent intent = shadowOf(beranda).getNextStartedActivity();
        // The NIK reaches the status screen only through the "nik" extra.
        assertEquals("3515010101900001", intent.getStringExtra("nik"));

        // The status screen is built from the exact intent the home screen started, so it gets the
        // same extras.
        StatusPelayananActivity status = Robolectric.buildActivity(StatusPelayananActivity.class, intent).setup().get();
        TextView nomor = status.findViewById(R.id.tvnoantrian);
        tunggu(() -> nomor.getText().length() > 0);
        assertEquals("3", nomor.getText().toString());
        assertEquals("Poli Umum", ((TextView) status.findViewById(R.id.tvpoliantrian)).getText().toString());
        // The date shown is today's, formatted "dd MM yyyy". For example, the 5th day of the 3rd
        // month shows "05 03" followed by the four-digit year.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MM yyyy")),
                ((TextView) status.findViewById(R.id.tvtanggal)).getText().toString());
        assertEquals("Menunggu", ((TextView) status.findViewById(R.id.tvstatus)).getText().toString());
    }

    @Test
    public void statusTanpaAntrianMenampilkanPesan() {
        // The status screen is opened without the home screen, for a NIK that holds no queue
        // entry.
        Intent intent = new Intent(app(), StatusPelayananActivity.class).putExtra("nik", "3515010101900009");
        Robolectric.buildActivity(StatusPelayananActivity.class, intent).setup();
        tungguToast("Tidak ada antrian untuk NIK 3515010101900009");
    }
}
