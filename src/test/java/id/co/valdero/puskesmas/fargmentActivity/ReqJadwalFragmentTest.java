/*
 * Tests booking a queue number and the pending ticket kept in the local datapasien table until its
 * picture is saved. The masuk helper fills the "req" login dialog, and formulir places the queue
 * form directly with a NIK and age. pilihTanggalDanPoli chooses SENIN, waits for that day's polis
 * from the server and selects the first real one. A successful booking shows the ticket dialog and
 * adds a row to datapasien. simpanTiket presses the dialog's neutral button and checks for one PNG
 * under Pictures, an empty table and the home screen restarted. If saving fails, the row stays,
 * and it is shown again the next time home opens.
 */
package id.co.valdero.puskesmas.fargmentActivity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import id.co.valdero.puskesmas.BerandaActivity;
import id.co.valdero.puskesmas.ClassConfigPublic;
import id.co.valdero.puskesmas.R;
import id.co.valdero.puskesmas.RequestHandler;
import id.co.valdero.puskesmas.UjiAplikasi;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Taking a queue number, and the ticket that is kept until it is saved. */
public class ReqJadwalFragmentTest extends UjiAplikasi {
    // A Monday, when Poli Umum and Poli Gigi are open in the stub's data.
    static final LocalDate SENIN = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    /**
     * The test covers the full booking flow: it logs in, fills the form, takes a number and then
     * saves the ticket.
     */
    @Test
    public void antrianDiambilLaluTiketDisimpanSebagaiGambar() {
        // The permission is granted up front because saving the ticket picture writes to external
        // storage.
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        BerandaActivity beranda = beranda("in");
        klik(beranda, R.id.llreqjadwal);
        // The helper types the login fields and submits them. The form only replaces the frame
        // after the server answers, hence the wait below.
        masuk(beranda);
        tunggu(() -> beranda.getSupportFragmentManager().findFragmentById(R.id.frplace) instanceof ReqJadwalFragment);
        // A row left from an earlier booking whose ticket was never saved.
        beranda.openOrCreateDatabase(ClassConfigPublic.DBName, 0, null).execSQL("INSERT INTO datapasien VALUES(?,?,?,?,?,?,?)",
                new Object[]{"Batuk", "05-01-2027", "2", "Poli Gigi", "3515019999000001", "04/01/2027 08:00:00", "7"});

        // The form is reached through the fragment's own view, because the complaint list and its
        // checkboxes sit inside it.
        View form = beranda.getSupportFragmentManager().findFragmentById(R.id.frplace).getView();
        // The complaint checkboxes are children of this layout. The last one is the free-text
        // option that uses the tvlainnya field.
        LinearLayout keluhan = form.findViewById(R.id.linearMain);
        ((CheckBox) keluhan.getChildAt(0)).setChecked(true);
        ((CheckBox) keluhan.getChildAt(keluhan.getChildCount() - 1)).setChecked(true);
        ((EditText) form.findViewById(R.id.tvlainnya)).setText("Mual");
        // The date and poli must be chosen before taking a number, or the form shows an error on
        // them instead.
        pilihTanggalDanPoli(beranda, form);
        klik(beranda, R.id.btambilantrian);
        // The ticket dialog appears after the booking reply, so the test polls for it.
        tunggu(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog tiket = (AlertDialog) ShadowDialog.getLatestDialog();
        // This is the first booking for SENIN in this test, so the server hands out number 1.
        assertEquals("1", ((TextView) tiket.findViewById(R.id.tvnoantrian)).getText().toString());
        // The complaints are joined with ", ": the first checkbox's label, then the free text
        // typed for the last one.
        assertEquals("Demam, Mual", ((TextView) tiket.findViewById(R.id.tvkeluhanantrian)).getText().toString());
        assertEquals("Poli Umum", ((TextView) tiket.findViewById(R.id.tvpoliantrian)).getText().toString());
        // Two rows: the earlier unsaved ticket inserted above, plus the one just booked.
        assertEquals(2, barisDataPasien(beranda));
        // Saving must leave zero rows, so the earlier unsaved row is removed along with the new
        // one.
        simpanTiket(beranda, tiket);
    }

    /**
     * The test checks that the login dialog still works after the home screen is recreated.
     */
    @Test
    public void masukSetelahBerandaDibangunUlang() {
        // The controller is kept so that the same activity can be recreated after the login dialog
        // is opened.
        ActivityController<BerandaActivity> kendali = Robolectric.buildActivity(BerandaActivity.class);
        // The language is stored after building, but before setup, which is when the home screen
        // reads it.
        prefs("pilihbahasa").edit().putString("in", "in").commit();
        klik(kendali.setup().get(), R.id.llreqjadwal);
        // recreate replaces the activity, and masuk then looks the dialog up again by its tag in
        // the new one.
        BerandaActivity baru = kendali.recreate().get();
        masuk(baru);
        tunggu(() -> baru.getSupportFragmentManager().findFragmentById(R.id.frplace) instanceof ReqJadwalFragment);
    }

    /**
     * The test checks that a ticket whose picture cannot be written stays stored and is offered
     * again.
     */
    @Test
    public void tiketYangGagalDisimpanTetapTertunda() {
        // Folders take every name that a ticket picture could get in the next minute, so none can
        // be written.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The time is taken once, so the 60 blocked names follow each other second by second from
        // this moment.
        LocalDateTime sekarang = LocalDateTime.now();
        // The loop covers the whole minute, so the blocking only holds if the test finishes within
        // it.
        for (int detik = 0; detik < 60; detik++) {
            // mkdirs turns each candidate picture name, "Antrian_" plus a yyyyMMddHHmmss timestamp
            // plus ".png", into a directory, and a file cannot be written at that path.
            new File(pictures, "Antrian_" + sekarang.plusSeconds(detik).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".png").mkdirs();
        }
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        BerandaActivity beranda = beranda("in");
        // The form is opened directly with an age of 26, skipping the login dialog.
        ReqJadwalFragment req = formulir(beranda, "3515019999000001", 26);
        ((CheckBox) ((LinearLayout) req.getView().findViewById(R.id.linearMain)).getChildAt(0)).setChecked(true);
        pilihTanggalDanPoli(beranda, req.getView());
        klik(beranda, R.id.btambilantrian);
        tunggu(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // A failed write shows the no_antrian_gagal toast instead of finishing the screen.
        tungguToast(beranda.getString(R.string.no_antrian_gagal));
        // The row for the ticket is kept when its picture cannot be saved.
        assertEquals(1, barisDataPasien(beranda));
        assertFalse(beranda.isFinishing());

        // Opening home again shows the stored ticket at once, so the latest dialog here is that
        // ticket.
        BerandaActivity lagi = beranda("in");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        tungguToast(lagi.getString(R.string.no_antrian_gagal));
        // The second failed save also keeps the row and leaves the new home screen running.
        assertEquals(1, barisDataPasien(lagi));
        assertFalse(lagi.isFinishing());
    }

    /**
     * The test checks that a row already in datapasien is shown as a ticket as soon as home opens.
     */
    @Test
    public void tiketTertundaTampilSaatBerandaDibuka() {
        // The database is opened through the application before any home screen exists, so the
        // table has to be created here.
        SQLiteDatabase db = app().openOrCreateDatabase(ClassConfigPublic.DBName, 0, null);
        // Query_CreateTable creates datapasien, so the seven-value insert below has a table to go
        // into.
        db.execSQL(ClassConfigPublic.Query_CreateTable);
        db.execSQL("INSERT INTO datapasien VALUES(?,?,?,?,?,?,?)",
                new Object[]{"Batuk", "05-01-2027", "1", "Poli Umum", "3515010101900001", "04/01/2027 08:00:00", "12"});
        BerandaActivity beranda = beranda("in");
        // No wait is needed: the stored row's ticket is already the latest dialog once setup
        // returns.
        AlertDialog tiket = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ticket shows the number from the row's last column, "12", not the earlier "1".
        assertEquals("12", ((TextView) tiket.findViewById(R.id.tvnoantrian)).getText().toString());
        // The date comes from the row's second column, with a "Tanggal : " prefix.
        assertEquals("Tanggal : 05-01-2027", ((TextView) tiket.findViewById(R.id.tvtanggal)).getText().toString());
        simpanTiket(beranda, tiket);
    }

    /**
     * The test checks the login dialog's field rules one at a time, in the order they are checked.
     */
    @Test
    public void aturanIsianMasuk() {
        BerandaActivity beranda = beranda("in");
        klik(beranda, R.id.llreqjadwal);
        // The login dialog is found as the fragment tagged "BerandaActivity".
        View login = layar(beranda, "BerandaActivity");
        EditText nik = login.findViewById(R.id.edNik);
        EditText lahir = login.findViewById(R.id.edtgllahir);
        View masuk = login.findViewById(R.id.btmasuk);

        masuk.performClick();
        // With nothing entered, the NIK field reports that it must be filled.
        assertEquals(beranda.getString(R.string.harus_diisi), ((TextInputLayout) login.findViewById(R.id.ilNik)).getError());
        // A 15-digit NIK gets the nik_tidak error; the 16-digit one below passes.
        nik.setText("351501999900000");
        masuk.performClick();
        assertEquals(beranda.getString(R.string.nik_tidak), ((TextInputLayout) login.findViewById(R.id.ilNik)).getError());
        nik.setText("3515019999000001");
        masuk.performClick();
        // Once the NIK passes, the phone field is the next one checked.
        assertEquals(beranda.getString(R.string.harus_diisi), ((TextInputLayout) login.findViewById(R.id.iltlp)).getError());
        ((EditText) login.findViewById(R.id.edtlp)).setText("0812");
        // Seven digits do not form a full date, so the birth date still counts as not filled.
        lahir.setText("0102200");
        masuk.performClick();
        assertEquals(beranda.getString(R.string.harus_diisi), ((TextInputLayout) login.findViewById(R.id.iltgllahir)).getError());
        // A birth date of tomorrow, in dd-MM-yyyy form, still gives the field an error.
        lahir.setText(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        masuk.performClick();
        assertNotNull(((TextInputLayout) login.findViewById(R.id.iltgllahir)).getError());
        // Every attempt failed, so the login dialog is still attached.
        assertTrue(beranda.getSupportFragmentManager().findFragmentByTag("BerandaActivity").isAdded());
    }

    /**
     * The test checks the queue form's field rules, then a booking the server refuses.
     */
    @Test
    public void aturanIsianAntrianDanPenolakanServer() {
        // The same NIK already holds a ticket for that day.
        HashMap<String, String> lama = new HashMap<>();
        // The date is sent in its ISO form, for example "2027-01-04".
        lama.put("tanggal", SENIN.toString());
        lama.put("nik", "3515010101900001");
        lama.put("poli", "2");
        // The earlier booking for this NIK and date is posted before the form opens. It uses poli
        // "2", while the form picks poli 1, so the refusal is tied to the NIK and date.
        new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Insert_Antrian, lama);

        // idPoli is static and outlives earlier tests, so it is reset to "0" before the form
        // opens. The waits below can then see it change.
        ReqJadwalFragment.idPoli = "0";
        BerandaActivity beranda = beranda("in");
        // The form is opened directly with an age of 36, skipping the login dialog.
        ReqJadwalFragment req = formulir(beranda, "3515010101900001", 36);
        View form = req.getView();
        LinearLayout keluhan = form.findViewById(R.id.linearMain);

        klik(beranda, R.id.btambilantrian);
        // With no complaint chosen, the error goes on the complaint heading.
        assertEquals(beranda.getString(R.string.harus_diisi), ((TextView) form.findViewById(R.id.tvkeluhanatas)).getError());
        ((CheckBox) keluhan.getChildAt(keluhan.getChildCount() - 1)).setChecked(true);
        klik(beranda, R.id.btambilantrian);
        // Ticking the last, free-text complaint without typing text puts the error on that text
        // field.
        assertEquals(beranda.getString(R.string.harus_diisi), ((EditText) form.findViewById(R.id.tvlainnya)).getError());
        ((CheckBox) keluhan.getChildAt(keluhan.getChildCount() - 1)).setChecked(false);
        ((CheckBox) keluhan.getChildAt(1)).setChecked(true);
        klik(beranda, R.id.btambilantrian);
        // With a normal complaint chosen, the missing date is the next error.
        assertEquals(beranda.getString(R.string.harus_diisi), ((TextView) form.findViewById(R.id.btn_aturTanggal)).getError());

        Spinner poli = pilihTanggalDanPoli(beranda, form);
        // Entry 0 is not a real poli: choosing it sets idPoli to "0", and the form rejects that on
        // the selected view.
        poli.setSelection(0);
        tunggu(() -> "0".equals(ReqJadwalFragment.idPoli));
        klik(beranda, R.id.btambilantrian);
        assertEquals(beranda.getString(R.string.harus_diisi), ((TextView) poli.getSelectedView()).getError());
        poli.setSelection(1);
        tunggu(() -> "1".equals(ReqJadwalFragment.idPoli));
        // The permission is granted only now, just before the booking that should reach the
        // server.
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        klik(beranda, R.id.btambilantrian);
        // The server refuses the booking because of the earlier one posted above.
        tungguToast("NIK sudah mengambil antrian pada tanggal tersebut");
        // A refused booking adds no row to datapasien.
        assertEquals(0, barisDataPasien(beranda));
    }

    /** The queue form as the "req" login opens it for this NIK and age. */
    static ReqJadwalFragment formulir(BerandaActivity beranda, String nik, int umur) {
        // The arguments carry the NIK and age under "nik" and "umur".
        ReqJadwalFragment req = new ReqJadwalFragment();
        Bundle args = new Bundle();
        args.putString("nik", nik);
        args.putInt("umur", umur);
        req.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists when the test returns it.
        beranda.getSupportFragmentManager().beginTransaction().replace(R.id.frplace, req).commitNow();
        return req;
    }

    /** Fills the "req" login dialog, typing the birth date as a user does, and sends it. */
    static void masuk(BerandaActivity beranda) {
        // layar idles the looper first, so the dialog opened by the previous click has its view.
        View login = layar(beranda, "BerandaActivity");
        ((EditText) login.findViewById(R.id.edNik)).setText("3515019999000001");
        ((EditText) login.findViewById(R.id.edtlp)).setText("081299990001");
        EditText lahir = login.findViewById(R.id.edtgllahir);
        // The birth date is typed one character at a time, so the field's own handling of typing
        // is exercised.
        for (char c : "01022000".toCharArray()) {
            lahir.append(String.valueOf(c));
        }
        // Typing "01022000" gives "01-02-2000", so the field itself inserts the dashes.
        assertEquals("01-02-2000", lahir.getText().toString());
        login.findViewById(R.id.btmasuk).performClick();
    }

    /** Picks SENIN in the date picker, waits for the polis of that day and picks the first. */
    static Spinner pilihTanggalDanPoli(BerandaActivity beranda, View form) {
        klik(beranda, R.id.btn_aturTanggal);
        // The picker is a DialogFragment tagged "Date Picker", and its dialog is a
        // DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) beranda.getSupportFragmentManager()
                .findFragmentByTag("Date Picker")).getDialog();
        // DatePickerDialog counts months from 0, so for example January is passed as 0.
        picker.updateDate(SENIN.getYear(), SENIN.getMonthValue() - 1, SENIN.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner poli = form.findViewById(R.id.dropdown_poli);
        // The spinner has one entry before the server's list arrives, so more than one entry means
        // the polis for SENIN have loaded.
        tunggu(() -> poli.getAdapter().getCount() > 1);
        // Entry 1 is the first poli from the server.
        assertEquals("Poli Umum", poli.getAdapter().getItem(1));
        poli.setSelection(1);
        // The selection reaches idPoli through a listener, so the test polls for the change.
        tunggu(() -> "1".equals(ReqJadwalFragment.idPoli));
        return poli;
    }

    /**
     * Counts every row in datapasien. The try-with-resources block closes the cursor once the
     * count is read.
     */
    static int barisDataPasien(BerandaActivity beranda) {
        try (Cursor cursor = beranda.openOrCreateDatabase(ClassConfigPublic.DBName, 0, null).rawQuery("SELECT * FROM datapasien", null)) {
            return cursor.getCount();
        }
    }

    /** Saves the ticket: a PNG under Pictures, the row cleared and the home screen opened again. */
    static void simpanTiket(BerandaActivity beranda, AlertDialog tiket) {
        // The folder is created first so that listFiles returns an array rather than null when
        // nothing was saved.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The neutral button is what saves the ticket picture.
        tiket.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only files named "Antrian_…png" are counted, so other files in Pictures do not affect
        // the count.
        File[] saved = pictures.listFiles((dir, name) -> name.startsWith("Antrian_") && name.endsWith(".png"));
        // Exactly one picture must exist, and it must not be empty.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // Saving clears every row, not only the one belonging to this ticket.
        assertEquals(0, barisDataPasien(beranda));
        // After saving, home is started again and the current home screen finishes.
        assertEquals(BerandaActivity.class.getName(), shadowOf(beranda).getNextStartedActivity().getComponent().getClassName());
        assertFalse(!beranda.isFinishing());
    }
}
