/*
 * Runs the home screen. On creation it applies the stored language to the app resources before
 * inflating the layout and plays a matching welcome sound. It then opens the local patient
 * database and, if a saved row exists, shows it in a dialog that can be saved as a PNG picture. A
 * Handler-posted runnable asks the server for the current and remaining queue numbers every
 * minute. Opening a sub-screen fragment in the frplace container stops that polling, and
 * onBackPressed starts it again. Menu tiles and a bottom sheet lead to login dialogs, settings, QR
 * scanning and fragments, most of them first stopping the shared MediaPlayer.
 */
package id.co.valdero.puskesmas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import id.co.valdero.puskesmas.fargmentActivity.InfoPenyakitFragment;
import id.co.valdero.puskesmas.fargmentActivity.PolaHidupSehatFragment;
import id.co.valdero.puskesmas.fargmentActivity.ProfilDokterFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BerandaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fragment most recently chosen for the frplace container. onBackPressed sets it back to null,
     * so later tile taps that choose no fragment add nothing after the switch in onClick.
     */
    Fragment fragment = null;
    /**
     * Local patient database, opened in onCreate and closed in onDestroy. TampilDialogSukses and
     * its save button read and clear the datapasien table through it.
     */
    SQLiteDatabase db;
    Toolbar mToolbar;
    TextView tvSelamat, tvAntrianSaatIni, tvSisaAntrian, tvTitle;
    LinearLayout llReqJadwal, llKotakSaran, llStatusPelayanan, llInfoPenyakit, backgroundLayout, llMore, llProfilDokter, llPolaHidupSehat;
    CoordinatorLayout coor;

    View bottomSheetView;
    BottomSheetDialog bottomSheetDialog;
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Picture of the queue dialog, set by captureScreen just before saveImage writes it.
     */
    private Bitmap myBitmap;
    /**
     * One player shared by the welcome sound and every handler that stops it. It is created with
     * the activity, reset in playSound and released only in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language code is stored under the key "in". The layout is only set inside the
        // branches below, so a stored code is a precondition for the view lookups later in this
        // method.
        SharedPreferences sharedPreferences = getSharedPreferences(ClassConfigPublic.SHAREDPREF_BAHASA, Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("in", null);

        if (language != null) {
            // Each stored code picks its welcome asset by suffix: "jv" and "md" have their own
            // files, and any other code plays the "_id" one.
            if (language.equals("jv")) {
                // The locale is applied to the resources before setContentView, so the inflated
                // layout and later getString calls use that language's strings.
                final Locale locale = new Locale(language);
                Locale.setDefault(locale);
                final Configuration configuration = new Configuration();
                configuration.locale = locale;
                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                setContentView(R.layout.activity_beranda);
                // A freshly made player is not playing, so on a normal start this goes straight to
                // playSound.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else {
                    playSound("selamat_datang_jv.wav");
                }
            } else if (language.equals("md")) {
                final Locale locale = new Locale(language);
                Locale.setDefault(locale);
                final Configuration configuration = new Configuration();
                configuration.locale = locale;
                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                setContentView(R.layout.activity_beranda);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else {
                    playSound("selamat_datang_md.wav");
                }

            } else {
                // Any other stored code is applied the same way as the two above; only the sound
                // asset differs.
                final Locale locale = new Locale(language);
                Locale.setDefault(locale);
                final Configuration configuration = new Configuration();
                configuration.locale = locale;
                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                setContentView(R.layout.activity_beranda);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else {
                    playSound("selamat_datang_id.wav");
                }

            }
        }

        // Runs on every start before any read of datapasien, and TampilDialogSukses relies on that
        // when it queries the same table.
        db = openOrCreateDatabase(ClassConfigPublic.DBName, Context.MODE_PRIVATE, null);
        db.execSQL(ClassConfigPublic.Query_CreateTable);
        Cursor cursor = db.rawQuery("SELECT * FROM datapasien", null);
        // Rows are deleted only after their ticket picture is saved in TampilDialogSukses, so any
        // row left here brings the dialog back.
        if (cursor.getCount() != 0) {
            TampilDialogSukses();
        }
        cursor.close();

        mToolbar = findViewById(R.id.ctoolbar);
        tvSelamat = findViewById(R.id.tollselamat);
        tvSelamat.setText(getString(R.string.selamat_datang));
        tvTitle = findViewById(R.id.tollbartitle);
        tvTitle.setText("puskesmas tarik sidoarjo");

        coor = findViewById(R.id.drawer_layout);

        tvAntrianSaatIni = findViewById(R.id.tvantriansaatini);
        tvSisaAntrian = findViewById(R.id.tvsisaantrian);

        llReqJadwal = findViewById(R.id.llreqjadwal);
        llReqJadwal.setOnClickListener(this);
        llKotakSaran = findViewById(R.id.llkotaksaran);
        llKotakSaran.setOnClickListener(this);
        llStatusPelayanan = findViewById(R.id.llstatuslayanan);
        llStatusPelayanan.setOnClickListener(this);
        llInfoPenyakit = findViewById(R.id.llinfopenyakit);
        llInfoPenyakit.setOnClickListener(this);

        llMore = findViewById(R.id.llmore);

        backgroundLayout = findViewById(R.id.backgroundlayout);

        // The sheet view is inflated without a parent and then set on the dialog. getParent only
        // returns the sheet container after setContentView, which is why BottomSheetBehavior.from
        // comes after it.
        bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheetdialog_layout, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        // Not cancelable, so the sheet closes only through its own buttons.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding before show makes the sheet open fully rather than at its peek height.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetDialog.show();
            }
        });

        if (bottomSheetView != null) {
            TextView tvtotop = bottomSheetView.findViewById(R.id.tvtotop);
            tvtotop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.cancel();

                    // setFull hides the system bars again once the sheet is gone.
                    setFull();
                }
            });

            ImageButton btsetting = bottomSheetView.findViewById(R.id.btsetting);
            btsetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.cancel();
                    // The settings screen gets extra "s" = "set", and this activity finishes. A
                    // new instance, which reads the language code again in onCreate, is needed to
                    // show this screen again.
                    Intent intent = new Intent(BerandaActivity.this, SettingBahasaActivity.class);
                    intent.putExtra("s", "set");
                    startActivity(intent);
                    BerandaActivity.this.finish();

                }
            });

            ImageButton btscan = bottomSheetView.findViewById(R.id.btscan);
            btscan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.cancel();
                    startActivity(new Intent(BerandaActivity.this, ScaneQRActivity.class));
                    setFull();
                }
            });

            ImageButton btprofil = bottomSheetView.findViewById(R.id.btprofil);
            btprofil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.cancel();
                    // LoginDialog gets a mode string plus this activity: "profil" here, and "req",
                    // "saran" or "layanan" from the tiles in onClick.
                    LoginDialog loginDialog = LoginDialog.newInstance("profil", BerandaActivity.this);
                    loginDialog.show(getSupportFragmentManager(), BerandaActivity.class.getSimpleName());
                    setFull();
                }
            });

            ImageButton btprofildokter = bottomSheetView.findViewById(R.id.btprofildokter);
            btprofildokter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.cancel();
                    // Added rather than replaced, under tag "sub", so onBackPressed can find it.
                    // The minute refresh is stopped while the sub-screen covers the queue display.
                    fragment = new ProfilDokterFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frplace, fragment, "sub")
                            .commit();
                    handler.removeCallbacks(runnableCode);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    setFull();
                }
            });

            ImageButton btpolahidup = bottomSheetView.findViewById(R.id.btpola);
            btpolahidup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.cancel();
                    fragment = new PolaHidupSehatFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frplace, fragment, "sub")
                            .commit();
                    handler.removeCallbacks(runnableCode);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    setFull();
                }
            });
        }

        // Posting runs the first refresh at once, and the runnable then reschedules itself every
        // 60000 ms.
        handler.post(runnableCode);

        // Handles an info id in the launching intent, as onNewIntent does for intents that arrive
        // later.
        bukaInfo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification brings this screen to the front with the information to show.
        bukaInfo(intent);
    }

    /**
     * An "idInfo" extra, put by the notification handler, is fetched with infoSelected and shown in
     * InfoActivity.
     */
    void bukaInfo(Intent intent) {
        final String idInfo = intent.getStringExtra("idInfo");
        if (idInfo == null) {
            return;
        }
        // A local class, so it can read the final idInfo taken from the intent.
        class getInfoSelected extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("idInfo", idInfo);
                // Runs on a background thread; its response string is handed to onPostExecute on
                // the main thread.
                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Get_Info_Selected, params1);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("infoselected", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.getString("code");
                    // Only code "200" opens InfoActivity, passing the data object's gambar and
                    // informasi strings. Codes "400" and "500" show toasts, and any other code
                    // does nothing.
                    if (code.equals("200")) {
                        JSONObject objData = obj.getJSONObject("data");
                        Intent info = new Intent(BerandaActivity.this, InfoActivity.class);
                        info.putExtra("gambar", objData.getString("gambar"));
                        info.putExtra("informasi", objData.getString("informasi"));
                        startActivity(info);
                    } else if (code.equals("400")) {
                        TampilToast("Gagal Ambil Data");
                    } else if (code.equals("500")) {
                        TampilToast("Internal Server Error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TampilToast("Gagal, Silahkan Ulangi Lagi");
                }
            }
        }

        new getInfoSelected().execute();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped if needed and then released. After release it cannot be used
        // again, which is why this happens only when the activity is destroyed.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.d("TAG------->", "player is running");
                mediaPlayer.stop();
                Log.d("Tag------->", "player is stopped");
            }
            mediaPlayer.release();
            Log.d("TAG------->", "player is released");
        } catch (Exception e) {
            Log.e("erDestroy", e.toString());
        }
        super.onDestroy();
        // Stops the self-rescheduling refresh, which would otherwise keep posting to the handler
        // after the activity is gone.
        handler.removeCallbacks(runnableCode);
        db.close();
    }

    @Override
    protected void onPause() {
        try {
            // Only stops playback and keeps the player, so a later playSound can reset and reuse
            // it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.d("TAG------->", "player is running");
                mediaPlayer.stop();
                Log.d("Tag------->", "player is stopped");
                Log.d("TAG------->", "player is released");
            }
        } catch (Exception e) {
            Log.e("erPause", e.toString());
        }
        super.onPause();
        Log.e("activity", "onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("activity", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("activity", "onResume");
        // Immersive mode is applied again each time the activity comes to the foreground.
        setFull();
    }

    public void setFull() {
        // LOW_PROFILE, HIDE_NAVIGATION and FULLSCREEN hide the bars. The LAYOUT_ flags lay content
        // out as if the bars were hidden, so nothing shifts. IMMERSIVE_STICKY lets a swipe show
        // the bars briefly before they hide again.
        coor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("activity", "onRestart");
    }

    public void playSound(String nama_audio) {
        try {
            // reset returns the player to its idle state, so a new data source can be set whether
            // or not it has played before.
            mediaPlayer.reset();
            // An asset is opened as a descriptor range because it can sit inside the package file
            // at an offset; the offset and length select just that entry.
            AssetFileDescriptor afd = getApplicationContext().getAssets().openFd(nama_audio);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player keeps its own reference once setDataSource returns, so the descriptor can
            // be closed here.
            afd.close();
            // prepare is synchronous, so start can follow it directly. Any failure is only printed
            // and leaves the screen silent.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so the runnable and the UI updates it triggers run there.
     */
    Handler handler = new Handler();
    // Refreshes the queue information every minute
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            getInformasiAntrian();
            // Rescheduling right after starting the request makes each run fire 60000 ms after the
            // previous one started, whenever its response arrives.
            handler.postDelayed(runnableCode, 60000);

        }
    };

    @Override
    public void onClick(View v) {

        // The three LoginDialog tiles pass different mode strings and leave fragment untouched.
        // Only llinfopenyakit sets a fragment, which the block after the switch adds.
        switch (v.getId()) {

            case R.id.llreqjadwal:
                LoginDialog loginDialogReq = LoginDialog.newInstance("req", BerandaActivity.this);
                loginDialogReq.show(getSupportFragmentManager(), BerandaActivity.class.getSimpleName());

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                break;

            case R.id.llkotaksaran:
                LoginDialog loginDialogS = LoginDialog.newInstance("saran", BerandaActivity.this);
                loginDialogS.show(getSupportFragmentManager(), BerandaActivity.class.getSimpleName());

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                break;

            case R.id.llstatuslayanan:
                LoginDialog loginDialog = LoginDialog.newInstance("layanan", BerandaActivity.this);
                loginDialog.show(getSupportFragmentManager(), BerandaActivity.class.getSimpleName());

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                break;

            case R.id.llinfopenyakit:
                fragment = new InfoPenyakitFragment();
                break;

        }

        // Shared ending for any chosen fragment: add it under tag "sub", stop the refresh and the
        // audio, and apply full screen again.
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frplace, fragment, "sub")
                    .commit();
            handler.removeCallbacks(runnableCode);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            setFull();
        }


    }

    public void getInformasiAntrian() {
        class getInformasiAntrian extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // The POST carries an empty parameter map.
                HashMap<String, String> params2 = new HashMap<>();
                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Get_Info_Antrian, params2);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                Log.e("getinfoantrian", String.valueOf(s));


                // A null response gets the same toast as code "400".
                if (s != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(s);
                        String code = obj.getString("code");

                        if (code.equals("200")) {
                            JSONObject objData = obj.getJSONObject("data");

                            // Only a "200" response updates the two counters, from the data
                            // object's saatIni and sisaAntrian strings. A failed poll leaves the
                            // previous values on screen until the next minute.
                            tvAntrianSaatIni.setText(objData.getString("saatIni"));
                            tvSisaAntrian.setText(objData.getString("sisaAntrian"));

                        } else if (code.equals("400")) {
                            TampilToast("Gagal Ambil Data");
                        } else if (code.equals("500")) {
                            TampilToast("Internal Server Error");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        TampilToast("Gagal, Silahkan Ulangi Lagi");
                    }

                } else {
                    TampilToast("Gagal Ambil Data");
                }
            }
        }

        new getInformasiAntrian().execute();
    }

    void TampilToast(String message) {
        Toast toast = Toast.makeText(BerandaActivity.this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast's default view is treated as a LinearLayout whose first child is the message
        // TextView, so the text can be centered inside it.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }

    public void showMessage(String title, String Message) {
        // Cancelable dialog that has only a title and a message, with no buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.show();
    }


    public void TampilDialogSukses() {

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.layout_dialog_no_antrian, null);
        // Reads only the first datapasien row. onCreate shows this dialog only when the table has
        // a row, so moveToFirst lands on one.
        Cursor cursor = db.rawQuery("SELECT * FROM datapasien", null);
        cursor.moveToFirst();

        final TextView tvantrian = alertLayout.findViewById(R.id.tvnoantrian);
        // Columns are read by index, so they depend on the table's column order: 6 goes to
        // tvnoantrian, 1 to the date line, 4 and 5 to the two NIK views, 0 to tvkeluhanantrian and
        // 3 to tvpoliantrian.
        tvantrian.setText(cursor.getString(6));

        final TextView tvtanggal = alertLayout.findViewById(R.id.tvtanggal);
        tvtanggal.setText("Tanggal : " + cursor.getString(1));

        final TextView tvnik = alertLayout.findViewById(R.id.tvnikantrian);
        tvnik.setText(cursor.getString(4));

        final TextView tvstatusnik = alertLayout.findViewById(R.id.tvstatusnikantrian);
        tvstatusnik.setText(cursor.getString(5));

        final TextView tvketerangan = alertLayout.findViewById(R.id.tvkeluhanantrian);
        // Each "petik" in column 0 is shown as an apostrophe, so "Anpetiks" is displayed as
        // "An's".
        tvketerangan.setText(cursor.getString(0).replace("petik", "'"));

        final TextView tvpoli = alertLayout.findViewById(R.id.tvpoliantrian);
        tvpoli.setText(cursor.getString(3));
        cursor.close();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout);
        // Not cancelable, so the neutral save button is the only way to close it.
        builder.setCancelable(false);
        builder.setNeutralButton(getString(R.string.simpan_antrian), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The dialog's root view is searched for layoutscr, the part that gets drawn into
                // the picture.
                View scr = alertLayout.getRootView().findViewById(R.id.layoutscr);

                myBitmap = captureScreen(scr);

                // captureScreen returns null when the view is missing or no bitmap can be made, and
                // saveImage returns false when the picture can't be written. The row is then kept
                // and the dialog appears again on the next start.
                if (myBitmap != null && saveImage(myBitmap)) {
                    // Rows are cleared only after the ticket is saved. The activity is restarted
                    // so the new instance finds an empty table and skips this dialog.
                    db.execSQL(ClassConfigPublic.Query_DeleteTable);
                    startActivity(new Intent(BerandaActivity.this, BerandaActivity.class));
                    BerandaActivity.this.finish();
                    Toast.makeText(BerandaActivity.this, getString(R.string.no_antrian_berhasil), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BerandaActivity.this, getString(R.string.no_antrian_gagal), Toast.LENGTH_LONG).show();
                }


            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public Bitmap captureScreen(View v) {
        Bitmap screenshot = null;
        try {

            if (v != null) {

                // The bitmap takes the view's measured size, so the view must already be laid out.
                // A zero width or height makes createBitmap throw, which is caught here and
                // returns null.
                screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }

        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return screenshot;
    }

    public boolean saveImage(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 40 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        // Gives 14 digits, so the file is named Antrian_ plus those digits plus .png. Two saves
        // within the same second share one name, and the later write overwrites the file.
        String waktu = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Antrian_" + waktu + ".png");
        try {
            file.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(bytes.toByteArray());
            }
            // Tells the media scanner about the new file so that gallery apps list it without
            // waiting for a rescan.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/png"}, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A visible fragment tagged "sub" means a sub-screen is open. Back then removes whatever
        // fragment sits in frplace instead of leaving the activity.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("sub");
        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(getSupportFragmentManager().findFragmentById(R.id.frplace))
                    .commit();
            this.fragment = null;
            // The minute refresh, stopped when the sub-screen opened, starts again.
            handler.post(runnableCode);
            setFull();
        } else {
            // With no sub-screen open, back behaves as usual and finishes the activity.
            super.onBackPressed();
        }
    }
}
