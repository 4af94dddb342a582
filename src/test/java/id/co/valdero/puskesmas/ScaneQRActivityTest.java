/*
 * Tests the QR check-in flow: pindai opens the scanner from the home screen's bottom sheet, builds
 * ScaneQRActivity, and feeds it a scanner result for the given code. A null code stands for a
 * cancelled scan, with no data. The tests then check the toast, whether the activity finishes,
 * and, for a valid code, that the home screen's current queue number has moved up by one.
 */
package id.co.valdero.puskesmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Scanning the centre's QR code checks in this device's ticket of today. */
public class ScaneQRActivityTest extends UjiAplikasi {

    /** Opens the scanner from home's bottom sheet, after the launcher stored the device id. */
    static ScaneQRActivity pindai(String kode) {
        // The language screen is built only for its side effect of storing the device id that
        // check-in sends.
        Robolectric.buildActivity(SettingBahasaActivity.class).setup();
        BerandaActivity beranda = beranda("in");
        klik(beranda, R.id.llmore);
        beranda.bottomSheetView.findViewById(R.id.btscan).performClick();
        assertEquals(ScaneQRActivity.class.getName(), dibuka(beranda));
        // The scan activity asks for the camera scanner as soon as it is set up, which is why the
        // first started intent targets CaptureActivity.
        ScaneQRActivity scan = Robolectric.buildActivity(ScaneQRActivity.class).setup().get();
        Intent kamera = shadowOf(scan).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), kamera.getComponent().getClassName());
        // The result carries the scanned text and format the way the scanner library returns them.
        // A cancelled scan gets no data intent.
        Intent hasil = kode == null ? null : new Intent().putExtra("SCAN_RESULT", kode).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(scan).receiveResult(kamera, kode == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, hasil);
        return scan;
    }

    @Test
    public void kodePuskesmasMencatatKedatangan() {
        // The current number is read before the scan, because the test expects home to show this
        // value plus one once check-in succeeds.
        int saatIni = server.hariIni(true);
        ScaneQRActivity scan = pindai("PUSKESMAS-TARIK-SIDOARJO");
        tungguToast("Check in berhasil, nomor antrian 3");
        assertTrue(scan.isFinishing());

        BerandaActivity beranda = beranda("in");
        TextView tvSaatIni = beranda.findViewById(R.id.tvantriansaatini);
        // A new home screen reads the current number from the server again, so polling allows time
        // for that reply.
        tunggu(() -> tvSaatIni.getText().toString().equals(String.valueOf(saatIni + 1)));
    }

    @Test
    public void kodeLainDitolak() {
        // Any code other than the centre's own string is refused, even a well-formed link.
        pindai("https://contoh.id/promo");
        tungguToast("Kode QR bukan milik puskesmas ini");
    }

    @Test
    public void pindaiDibatalkan() {
        ScaneQRActivity scan = pindai(null);
        assertTrue(scan.isFinishing());
        // A cancelled scan finishes the screen without showing any toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
