/*
 * These are Robolectric tests of the information screens, each reached from the home screen and
 * checked once the background answer has filled the views. The disease list is expanded and
 * collapsed through the adapter's header taps, and is also opened across an activity rebuild
 * mid-request. Doctor rows and healthy-living topics are checked against the test server's
 * entries, and the topic detail dialog is opened and closed. ClassConfigPublic's hour and date
 * formatting is tested directly.
 */
package id.co.valdero.puskesmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Disease information, doctor profiles and healthy living. */
public class InformasiTest extends UjiAplikasi {

    @Test
    public void penyakitDibukaDanDitutupDenganKetukJudul() {
        BerandaActivity beranda = beranda("in");
        klik(beranda, R.id.llinfopenyakit);
        RecyclerView list = beranda.findViewById(R.id.recyclerview);
        // The test waits for both the adapter and the three laid-out rows; a tap before that would
        // find no child.
        tunggu(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Demam Berdarah", ((TextView) list.getChildAt(0)).getText().toString());

        // Row 1 is a header. The count going from three to four shows that its one child was held
        // in invisibleChildren and is now put back right after it, at index 2.
        list.getChildAt(1).performClick();
        tunggu(() -> list.getChildCount() == 4);
        assertEquals("Diare", ((TextView) list.getChildAt(1)).getText().toString());
        assertTrue(((TextView) list.getChildAt(2)).getText().toString().startsWith("Buang air besar cair"));
        // A second tap moves the child out again, and the count returns to three.
        list.getChildAt(1).performClick();
        tunggu(() -> list.getChildCount() == 3);
    }

    @Test
    public void penyakitSetelahBerandaDibangunUlang() {
        // The language is written straight under key "in" of "pilihbahasa", where
        // SettingBahasaActivity stores the choice.
        prefs("pilihbahasa").edit().putString("in", "in").commit();
        ActivityController<BerandaActivity> kendali = Robolectric.buildActivity(BerandaActivity.class).setup();
        RecyclerView list;
        // The server answers only once the screen has been rebuilt, as after turning the phone.
        synchronized (server) {
            klik(kendali.get(), R.id.llinfopenyakit);
            // recreate returns the new activity and the list is taken from it, so the wait below
            // checks that the answer fills the rebuilt screen.
            list = kendali.recreate().get().findViewById(R.id.recyclerview);
        }
        tunggu(() -> list.getAdapter() != null && list.getChildCount() == 3);
    }

    @Test
    public void profilDokterDariServer() {
        BerandaActivity beranda = beranda("md");
        klik(beranda, R.id.llmore);
        beranda.bottomSheetView.findViewById(R.id.btprofildokter).performClick();
        LinearLayout dokters = layar(beranda, "sub").findViewById(R.id.llitems);
        // Two rows are expected. The second is checked field by field, with its hours already
        // passed through formatJam.
        tunggu(() -> dokters.getChildCount() == 2);
        assertEquals("drg. Hadi Prasetyo", ((TextView) dokters.getChildAt(1).findViewById(R.id.tvnama)).getText().toString());
        assertEquals("Poli Gigi", ((TextView) dokters.getChildAt(1).findViewById(R.id.tvpoli)).getText().toString());
        assertEquals("08:00 - 11:30", ((TextView) dokters.getChildAt(1).findViewById(R.id.tvjam)).getText().toString());
    }

    @Test
    public void polaHidupSehatDanRinciannya() {
        BerandaActivity beranda = beranda("in");
        klik(beranda, R.id.llmore);
        beranda.bottomSheetView.findViewById(R.id.btpola).performClick();
        LinearLayout topik = layar(beranda, "sub").findViewById(R.id.llitems);
        tunggu(() -> topik.getChildCount() == 2);
        assertEquals("Olahraga Teratur", ((TextView) topik.getChildAt(1).findViewById(R.id.tvnama)).getText().toString());

        // Tapping a topic starts the detail request. The wait ends when the latest dialog holds
        // the detail layout's text view, which the progress dialog shown first lacks.
        topik.getChildAt(1).performClick();
        tunggu(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvcontent) != null);
        Dialog rincian = ShadowDialog.getLatestDialog();
        assertEquals("Bergerak aktif 30 menit sehari, lima kali seminggu.", ((TextView) rincian.findViewById(R.id.tvcontent)).getText().toString());
        // The layout's own close button must dismiss the dialog.
        rincian.findViewById(R.id.ibclose).performClick();
        assertFalse(rincian.isShowing());
    }

    @Test
    public void formatJamDanTanggal() {
        // Seconds are dropped: "07:05:59" becomes "07:05".
        assertEquals("07:05", ClassConfigPublic.formatJam("07:05:59"));
        // Year, month and day are reversed and joined by spaces.
        assertEquals("09 02 2027", ClassConfigPublic.formatDate("2027-02-09"));
        // What is not in the expected form is shown as the server sent it.
        assertEquals("08:00", ClassConfigPublic.formatJam("08:00"));
        assertEquals("", ClassConfigPublic.formatDate(""));
    }
}
