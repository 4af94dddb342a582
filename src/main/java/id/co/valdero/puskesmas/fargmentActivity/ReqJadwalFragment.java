/*
 * Builds a form that requests a queue number from the server: the user ticks complaints, picks a
 * date, then picks a poli loaded for that date. onCreateView wires the collapsing header, plays a
 * sound asset chosen by the stored language, opens the local SQLite table and builds one checkbox
 * per complaint label. The outer fragment and the nested static DatePickerFragment share state
 * through static fields: the date, the poli list, adapter and spinner, the chosen poli and the
 * patient data. Submitting runs cekForm, stamps the click time, makes sure write-storage
 * permission is held, posts the booking, stores the reply locally and shows a ticket dialog. That
 * dialog can save its content as a PNG before the app returns to BerandaActivity.
 */
package id.co.valdero.puskesmas.fargmentActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import id.co.valdero.puskesmas.BerandaActivity;
import id.co.valdero.puskesmas.ClassConfigPublic;
import id.co.valdero.puskesmas.R;
import id.co.valdero.puskesmas.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements the app bar offset listener, so scrolling the collapsing header drives the title
 * fades in onOffsetChanged.
 */
public class ReqJadwalFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {

    public View v;

    ImageView imParallax, ivIconToolbar;
    /**
     * Static so the static DatePickerFragment can set the date text; they point to the views of
     * the most recent onCreateView.
     */
    static Button bt_batalReq, btAmbilAntrian;
    static Button bt_aturTanggal;

    /**
     * Fade length in milliseconds for every header animation; the two thresholds below are
     * fractions of the app bar's total scroll range.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * At 83% collapsed or more, the toolbar title fades in.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.83f;
    /**
     * At 30% collapsed or more, the large title block fades out, so the two switch at different
     * points of the scroll.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    /**
     * Remember the last state faded to, so an animation starts only when a threshold is crossed,
     * not on every offset event; they start out matching the title hidden in onCreateView and the
     * title block shown.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private static TextView mTitle, tvKeluhanAtas;
    private LinearLayout mTitleContainer;

    /**
     * Stopped in onPause, onDetach and onDestroy, and released in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Opened in onCreateView and closed in onDestroyView; holds the datapasien rows the ticket
     * dialog reads back.
     */
    SQLiteDatabase db;

    AppCompatCheckBox checkBox;
    /**
     * Stays null until the "other" box is first ticked, which is why both insert methods test it
     * for null.
     */
    EditText tvLainnya;

    /**
     * Reassigned on each loop pass in getKeluhanString; the checkbox listeners read this field
     * when clicked, so by then it holds the view inflated in the last pass.
     */
    public View viewTextlain;
    static List<String> listPoli = new ArrayList<String>();
    static ArrayAdapter<String> adapterPoli;
    LinearLayout llMain, llTextLain;
    /**
     * Fragment arguments; DatePickerFragment reads the "umur" int from them when loading polis,
     * and Bundle.getInt gives 0 when that key is absent.
     */
    static Bundle dataUmur;
    /**
     * Complaint labels in the order they were ticked; the "other" box is stored as the token
     * "lain" rather than as its label.
     */
    ArrayList<String> listKeluhanName = new ArrayList<>();
    ArrayList<String> listKeluhanId = new ArrayList<>();
    /**
     * keluhans is listKeluhanName joined as each entry plus ", ", rebuilt after every tick; imei
     * comes from shared preferences and noAntrian from the server reply.
     */
    String keluhans = "", imei, noAntrian;
    String idKeluhans = "";
    /**
     * Static state shared with DatePickerFragment: tanggal is yyyy-MM-dd from the picker, idPoli
     * and poliValue come from the spinner with "0" meaning none chosen, tglKlik is the submit
     * time, and vNik, noTelp and tglLahir come from the arguments.
     */
    static String tanggal, tglLahir, idPoli = "0", poliValue, tglKlik, vNik, noTelp;
    static Spinner spPoli;

    private Bitmap myBitmap;

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_req_jadwal, container,false);
        // Puts the host window into fullscreen while this screen is shown.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imParallax = v.findViewById(R.id.imparallax);
        Picasso.get().load(R.drawable.bg_image_puskesmas).into(imParallax);
        ivIconToolbar = v.findViewById(R.id.ivicontoolbar);
        Picasso.get().load(R.drawable.ic_req_jadwal).into(ivIconToolbar);

        dataUmur = this.getArguments();

        // Views must be bound before the listener and the first animation below use mAppBarLayout
        // and mTitle.
        bindFragment();
        mAppBarLayout.addOnOffsetChangedListener(this);
        // A zero-duration fade to alpha 0 with fill-after hides the toolbar title from the start,
        // matching mIsTheTitleVisible being false.
        startAnimation(mTitle, 0, View.INVISIBLE);

        SharedPreferences oneSignal = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_ONE_SIGNAL, Context.MODE_PRIVATE);
        // The stored device id is sent with each booking; it is null if it was never saved.
        imei = oneSignal.getString(ClassConfigPublic.IMEI_ID,null);



        SharedPreferences preferences = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_BAHASA, Context.MODE_PRIVATE);
        // The language code is stored under the key "in"; jv and md pick their own sound, any
        // other code the id one, and no stored code plays nothing.
        String bahasa = preferences.getString("in",null);
        if(bahasa != null){
            if(bahasa.equals("jv")){
                playSound("pesan_jadwal_jv.wav");
            }else if(bahasa.equals("md")){
                playSound("pesan_jadwal_md.wav");
            }else{
                playSound("pesan_jadwal_id.wav");
            }
        }

        // Opened per view and closed in onDestroyView; the create statement runs on every open.
        db = getActivity().openOrCreateDatabase(ClassConfigPublic.DBName, Context.MODE_PRIVATE,null);
        db.execSQL(ClassConfigPublic.Query_CreateTable);


        spPoli = v.findViewById(R.id.dropdown_poli);
        llMain = v.findViewById(R.id.linearMain);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        llTextLain = v.findViewById(R.id.linearText);

        // listPoli is static and outlives this view, so the names of an earlier visit are cleared.
        listPoli.clear();
        // Position 0 always holds a prompt, so spinner position i maps to poli i-1 in the server
        // list.
        listPoli.add(0, getString(R.string.pilih_poli));
        adapterPoli = new ArrayAdapter<String>(getActivity(),R.layout.spinner_text,listPoli);
        adapterPoli.setDropDownViewResource(R.layout.spinner_dropdown);
        spPoli.setAdapter(adapterPoli);

        // The picker is a separate DialogFragment that writes its result into the static fields
        // shared with this class.
        bt_aturTanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        // Validation comes first; the click time is stamped before the permission check, so after
        // a granted request tglKlik still holds the tap time. The booking waits for storage
        // permission because the ticket is later saved as an image.
        btAmbilAntrian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cekForm()) {
                    setDate();
                    if (checkPermission()) {
                        insertAntrian();
                    } else {
                        requestPermission();
                    }
                }
            }
        });

        // Cancel drops the booking and returns home by starting BerandaActivity and finishing the
        // current activity.
        bt_batalReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), BerandaActivity.class));
                getActivity().finish();
            }
        });

        // Needs llMain and llTextLain, which are bound just above.
        getKeluhanString();

        // The root view must hold focus for the key listener below to receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the press of back is consumed, with the same effect as cancel; every other
                // key, and the release, pass through.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        getActivity().startActivity(new Intent(getActivity(), BerandaActivity.class));
                        getActivity().finish();
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
        });

        // Patient data from the arguments; if nik is absent, the static vNik keeps whatever value
        // it already held.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String nik = bundle.getString("nik");
            noTelp = bundle.getString("notelp");
            tglLahir = bundle.getString("tgllahir");
            if (nik != null) {
                vNik = nik;
            }
        }

        // Keeps the poli dropdown from taking window focus when it opens.
        avoidSpinnerDropdownFocus(spPoli);
        return v;
    }

    /**
     * Reaches Spinner's private mPopup by reflection and, when it is a ListPopupWindow, makes that
     * window's inner PopupWindow non-focusable. Any other popup type is left untouched, and if a
     * field is missing or inaccessible the stack trace is printed and the spinner stays as it was.
     */
    public static void avoidSpinnerDropdownFocus(Spinner spinner){
        try{
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Private mPopup of the spinner, only handled when it is a ListPopupWindow
            Object popupWindow = popup.get(spinner);
            if (popupWindow instanceof ListPopupWindow) {
                Field mPopup = ListPopupWindow.class.getDeclaredField("mPopup");

                mPopup.setAccessible(true);

                // Private mPopup of the ListPopupWindow
                Object popupWindowPopup = mPopup.get(popupWindow);
                if (popupWindowPopup instanceof PopupWindow) {
                    // Set popWindow focusable to false
                    ((PopupWindow) popupWindowPopup).setFocusable(false);
                }
            }
        }catch (NoSuchFieldException e){
            e.printStackTrace();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }
    }



    /**
     * Static, so it reaches the fragment only through the static fields: it writes tanggal and the
     * date button text, then refills listPoli for the chosen day.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on today's date; no minimum or maximum date is set.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int tahun, int bulan, int hari) {
            // sdf parses the server form built below and sdf2 gives the dd-MM-yyyy shown on the
            // button; for example day 5, month index 2 and year Y give tanggal "Y-03-05" and
            // button text "05-03-Y".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
            String tgl = "";

            // DatePicker months are zero-based, hence +1. cekDigit pads to two digits, so month 0
            // becomes "01" and the string is yyyy-MM-dd as sent to the server.
            tanggal = tahun+"-"+cekDigit(bulan+1)+"-"+cekDigit(hari);
            try {
                Date date = sdf.parse(tanggal);
                tgl = sdf2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            bt_aturTanggal.setText(tgl);

            // The polis of a previous date are dropped and the prompt reselected before the new
            // list is fetched.
            listPoli.clear();
            listPoli.add(0, getString(R.string.pilih_poli));
            adapterPoli.notifyDataSetChanged();
            spPoli.setSelection(0);

            getPoli();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            ((BerandaActivity) getActivity()).setFull();
        }

        /**
         * Posts the date and age to the poli endpoint; on code 200 it appends each nama_poli after
         * the prompt and installs a selection listener that maps a position to an id_poli from
         * that same response.
         */
        public void getPoli() {
            class pressPoli extends AsyncTask<Void, Void, String> {

                ProgressDialog pd;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Non-cancelable progress dialog, closed at the end of onPostExecute.
                    pd = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false, false);
                }

                @Override
                protected String doInBackground(Void... voids) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("tanggal", tanggal);
                    Log.e("umur", "" + dataUmur.getInt("umur") + "");
                    params.put("umur", String.valueOf(dataUmur.getInt("umur")));
                    return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Get_Poli, params);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Log.e("getpoliforday", s);
                    try {
                        // Final so the selection listener keeps this response and reads ids from
                        // it later.
                        final JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            JSONArray polis = dataJson.getJSONArray("polis");
                            // Names are appended in server order, which is what lets spinner
                            // position i map to polis[i-1].
                            for (int x = 0; x < polis.length(); x++) {
                                JSONObject jsonObject1 = polis.getJSONObject(x);
                                listPoli.add(jsonObject1.getString("nama_poli"));
                            }
                            adapterPoli.notifyDataSetChanged();
                            spPoli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Position 0 is the prompt, so both values fall back to "0",
                                    // which cekForm rejects. Otherwise, for example, position 2
                                    // reads polis[1].id_poli; optString gives an empty string if
                                    // that key is missing.
                                    if(i == 0){
                                        poliValue = "0";
                                        idPoli = "0";
                                    }else {
                                        poliValue = adapterView.getItemAtPosition(i).toString();
                                        try {
                                            idPoli = jsonObject.getJSONObject("data").getJSONArray("polis").getJSONObject(i-1).optString("id_poli");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Each selection, and also no selection, reapplies the
                                    // immersive sticky fullscreen flags to the root view.
                                    int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                    adapterView.getRootView().setSystemUiVisibility(uiOptions);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                    int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                    adapterView.getRootView().setSystemUiVisibility(uiOptions);
                                }
                            });
                        } else if (code.equals("400")) {
                            TampilToast("Gagal Ambil Data");
                        } else if (code.equals("500")) {
                            TampilToast("Internal Server Error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TampilToast("Gagal, Silahkan Ulangi Lagi");
                    }
                    pd.cancel();
                }
            }
            new pressPoli().execute();
        }

        /**
         * Centres the toast on screen and its text horizontally by reaching into the toast's
         * default view, treating it as a LinearLayout whose first child is a TextView.
         */
        void TampilToast(String pesan){
            Toast toast = Toast.makeText(getActivity(),pesan, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
            toast.show();
        }
    }

    /**
     * Stamps the submit moment into tglKlik, which is later stored in the local row and shown on
     * the ticket.
     */
    public void setDate(){
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        tglKlik = sdf.format(date);
        Log.e("tglKlik", tglKlik);
    }

    /**
     * Zero-pads values up to 9: 3 gives "03", while 12 gives "12".
     */
    public static String cekDigit(int tanggal){
        return (tanggal <= 9)?"0"+tanggal:String.valueOf(tanggal);
    }

    /**
     * Reset first so the single player can load a new asset each call; any error is logged and the
     * screen carries on without sound.
     */
    public void playSound(String name){
        try{
            mediaPlayer.reset();
            AssetFileDescriptor afd = getActivity().getApplicationContext().getAssets().openFd(name);
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            // The descriptor may be closed once setDataSource has returned, since the player no
            // longer needs it.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the header views and buttons; it runs before anything in onCreateView uses them.
     */
    public void bindFragment(){
        mToolbar = v.findViewById(R.id.main_toolbar);
        mTitle = v.findViewById(R.id.main_textview_title);
        mTitleContainer = v.findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = v.findViewById(R.id.main_appbar);
        bt_aturTanggal = v.findViewById(R.id.btn_aturTanggal);
        bt_batalReq = v.findViewById(R.id.btn_batalReq);
        btAmbilAntrian = v.findViewById(R.id.btambilantrian);
        tvKeluhanAtas = v.findViewById(R.id.tvkeluhanatas);
    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // percentage is how far the header has collapsed, 0 fully open to 1 fully closed. Example:
        // a range of 400 px and an offset of -340 give 0.85, above both thresholds, so the title
        // block fades out and the toolbar title fades in.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        handlerAlphaOnTitle(percentage);
        handlerToolbarTitleVisible(percentage);
    }
    public void handlerToolbarTitleVisible(float percentage) {
        // The toolbar is set INVISIBLE on every offset event, before the threshold test runs.
        mToolbar.setVisibility(View.INVISIBLE);
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                startAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                startAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * Fades the large title block out at 30% collapsed and back in below it; the flag allows one
     * animation per crossing.
     */
    public void handlerAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                startAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }
    /**
     * Only alpha is animated: visibility picks the direction, 0 to 1 for VISIBLE and 1 to 0
     * otherwise, and the view's own visibility property is never changed. fillAfter keeps the
     * final alpha after the animation ends.
     */
    public void startAnimation(View view, long duration, int visibility) {
        AlphaAnimation alphaAnimation;
        if (visibility == View.VISIBLE)
            alphaAnimation = new AlphaAnimation(0f, 1f);
        else
            alphaAnimation = new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Builds one checkbox per entry of the label_keluhan string array into llMain. Ticking keeps
     * listKeluhanName and the joined keluhans string in step, and the box whose label equals
     * R.string.lain also shows or hides a free-text field in llTextLain.
     */
    public void getKeluhanString(){

        String[] splitArray = getActivity().getResources().getStringArray(R.array.label_keluhan);

        for (int a = 0; a < splitArray.length; a++) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; only the copy from the last pass is ever added to
            // llTextLain.
            viewTextlain = inflater.inflate(R.layout.layout_lain, null);

            checkBox = new AppCompatCheckBox(getActivity());
            checkBox.setTextAppearance(getActivity(), R.style.AppTheme);
            checkBox.setText(splitArray[a]);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The "other" box enters the list as the token "lain", which the insert
                        // methods later replace with the typed text.
                        if (buttonView.getText().toString().equals(getString(R.string.lain))) {
                            tvLainnya = viewTextlain.findViewById(R.id.tvlainnya);
                            listKeluhanName.add("lain");
                            llTextLain.addView(viewTextlain);

                        } else {
                            listKeluhanName.add(buttonView.getText().toString());
                        }
                    } else {
                        if (buttonView.getText().toString().equals(getString(R.string.lain))) {
                            // Removal is by value through indexOf, so the remaining entries keep
                            // their tick order.
                            listKeluhanName.remove(listKeluhanName.indexOf("lain"));
                            // Clearing the text means a later re-tick starts with an empty field.
                            tvLainnya.setText(null);
                            llTextLain.removeView(viewTextlain);

                        } else {
                            listKeluhanName.remove(listKeluhanName.indexOf(buttonView.getText().toString()));
                        }
                    }

                    // Example: ticking A and then the "other" box gives "A, lain, "; the trailing
                    // comma and space are cut off before sending.
                    String temp = "";
                    for (String stringKeluhan : listKeluhanName) {
                        temp += stringKeluhan + ", ";
                    }
                    keluhans = temp;
                    Log.e("keluhan", keluhans);
                }
            });

            llMain.addView(checkBox);
        }
    }

    void TampilToast(String pesan){
        Toast toast = Toast.makeText(getActivity(),pesan, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }

    /**
     * Checks in order and stops at the first failure, marking that field and showing one toast: a
     * complaint is ticked, the "other" text is filled when its field is shown, a date is chosen,
     * and a poli is chosen.
     */
    private boolean cekForm(){
        if(keluhans == ""){
            tvKeluhanAtas.setError(getString(R.string.harus_diisi));
            TampilToast(getString(R.string.cek_isian));
            return false;
        }else{
            tvKeluhanAtas.setError(null);
        }

        // A child in llTextLain means the "other" box is ticked, so tvLainnya has been set.
        if(llTextLain.getChildCount() != 0){
            if(tvLainnya.getText().toString().length() > 0){
                tvLainnya.setError(null);
            }else{
                tvLainnya.setError(getString(R.string.harus_diisi));
                TampilToast(getString(R.string.cek_isian));
                return false;
            }
        }

        // With ||, tanggal is read only once the button no longer shows its placeholder, which in
        // this code happens only after onDateSet has set tanggal.
        if(bt_aturTanggal.getText().equals(getString(R.string.atur_tanggal)) || tanggal.equals("00-00-0000")){
            bt_aturTanggal.setError(getString(R.string.harus_diisi));
            TampilToast(getString(R.string.cek_isian));
            return false;
        }else{
            bt_aturTanggal.setError(null);
        }


        // The error is set on the spinner's selected TextView, since the Spinner itself has no
        // error text.
        if (idPoli.equals("0")) {
            TextView tv = (TextView)spPoli.getSelectedView();
            tv.setError(getString(R.string.harus_diisi));
            TampilToast(getString(R.string.cek_isian));
            return false;
        }else{
            TextView tv = (TextView)spPoli.getSelectedView();
            tv.setError(null);
        }

        return true;
    }

    /**
     * Stores the booking in the local datapasien table in the column order complaint, shown date,
     * idPoli, poliValue, vNik, tglKlik and queue number. The complaint text is built as in
     * insertAntrian, plus the quote swap.
     */
    public void insertDataPasien(String no_antrian){
        String textLainnya = null;
        if(tvLainnya != null) {
            textLainnya = tvLainnya.getText().toString();
        }
        String keluhan = null;

        String word = "lain";
        int index = keluhans.indexOf(word);
        // replace swaps every occurrence of the substring "lain", not only the token; for example
        // "A, lain, " with typed text X becomes "A, X, ".
        if (index != -1){
            keluhan = keluhans.replace(word, textLainnya);
            Log.e("lain", "ada");
        }else{
            keluhan = keluhans;
            Log.e("lain", "tidak ada");
        }

        Log.e("temp", keluhan);
        // quotes are stored as "petik" and turned back when shown
        String hasil = keluhan.substring(0, keluhan.length() - 2).replace("'", "petik");
        Log.e("temp2", hasil);

        db.execSQL("INSERT INTO datapasien VALUES(?,?,?,?,?,?,?);",
                new Object[]{hasil, bt_aturTanggal.getText().toString(), idPoli, poliValue, vNik, tglKlik, no_antrian});
    }

    /**
     * Builds the final complaint text, then posts the booking in the background. On code 200 the
     * queue number from the reply is stored locally and the ticket dialog shown; codes 400 and 500
     * show the server's pesan, and any other code, a null reply or unreadable JSON show a generic
     * failure toast.
     */
    public void insertAntrian(){
        String textLainnya = null;
        if(tvLainnya != null) {
            textLainnya = tvLainnya.getText().toString();
        }
        String keluhan = null;

        String word = "lain";
        int index = keluhans.indexOf(word);
        if (index != -1){
            keluhan = keluhans.replace(word, textLainnya);
            Log.e("lain", "ada");
        }else{
            keluhan = keluhans;
            Log.e("lain", "tidak ada");
        }

        Log.e("temp", keluhan);
        // Drops the trailing ", "; keluhans is not empty here because cekForm has already passed
        // on the submit path that leads here.
        final String hasil = keluhan.substring(0, keluhan.length() - 2);
        Log.e("temp2", hasil);

        class insertAntrian extends AsyncTask<Void, Void, String> {

            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = ProgressDialog.show(getActivity(), "Loading...", "Please wait...",false, false);
            }

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tanggal", tanggal);
                hashMap.put("nik", vNik);
                hashMap.put("no_telp", noTelp);
                hashMap.put("tgl_lahir", tglLahir);
                hashMap.put("keluhan", hasil);
                hashMap.put("poli", idPoli);
                hashMap.put("imei", imei);
                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Insert_Antrian, hashMap);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if(s!=null) {
                    Log.e("insertantrian", s);
                    try {
                        JSONObject dataJson = new JSONObject(s);
                        String code = dataJson.getString("code");
                        if (code.equals("200")) {
                            noAntrian = dataJson.getString("no_antrian");
                            // The row must be inserted before the dialog opens, because the dialog
                            // reads it back as the last row of the table.
                            insertDataPasien(noAntrian);
                            TampilDialogSukses(noAntrian);
                        }else if(code.equals("400")){
                            TampilToast(dataJson.getString("pesan"));
                        }else if(code.equals("500")){
                            TampilToast(dataJson.getString("pesan"));
                        }else{
                            TampilToast("Gagal Silahkan Ulangi Lagi");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TampilToast("Gagal, Silahkan Ulangi Lagi");
                    }
                }else{
                    TampilToast("Gagal Silahkan Ulangi Lagi");
                }
                // Closed on every path that returns normally.
                pd.cancel();
            }
        }
        new insertAntrian().execute();
    }

    /**
     * Fills the ticket layout from the queue number, the stored row and the current fields, and
     * offers a single button on a non-cancelable dialog that saves the ticket as an image.
     */
    public void TampilDialogSukses(String no_antrian){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.layout_dialog_no_antrian, null);

        // Column indexes follow the CREATE TABLE order: 0 is nama_keluhan, 1 is tanggal and 3 is
        // nama_poli. The last row, the booking just inserted, is read; a row left from an earlier
        // booking stays before it until the table is emptied after a saved ticket.
        Cursor cursor = db.rawQuery("SELECT * FROM datapasien", null);
        cursor.moveToLast();

        ((TextView)alertLayout.findViewById(R.id.tvnoantrian)).setText(no_antrian);
        ((TextView)alertLayout.findViewById(R.id.tvtanggal)).setText("Tanggal : " + cursor.getString(1));
        ((TextView)alertLayout.findViewById(R.id.tvnikantrian)).setText(vNik);
        ((TextView)alertLayout.findViewById(R.id.tvstatusnikantrian)).setText(tglKlik);
        ((TextView)alertLayout.findViewById(R.id.tvkeluhanantrian)).setText(cursor.getString(0).replace("petik", "'"));
        ((TextView)alertLayout.findViewById(R.id.tvpoliantrian)).setText(cursor.getString(3));
        cursor.close();

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(alertLayout);
        alert.setCancelable(false);
        alert.setNeutralButton(getString(R.string.simpan_antrian), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The region to capture is looked up by id from the dialog's root view.
                View vScreen = alertLayout.getRootView().findViewById(R.id.layoutscr);
                myBitmap = captureScreen(vScreen);
                if(myBitmap != null && saveImage(myBitmap)){
                    // The local row is cleared only after the ticket was saved. On failure it
                    // stays, and the home screen shows it again at its next start.
                    db.execSQL(ClassConfigPublic.Query_DeleteTable);
                    startActivity(new Intent(getActivity(), BerandaActivity.class));
                    getActivity().finish();
                    Toast.makeText(getActivity(), getString(R.string.no_antrian_berhasil), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.no_antrian_gagal), Toast.LENGTH_LONG).show();
                }
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; the booking is not sent until it is granted.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * A grant resumes the booking the submit tap had paused. A denial shows the explanation dialog
     * only when the system still allows asking again; otherwise nothing happens and the user has
     * to tap submit again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    insertAntrian();
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                            showMessageOKCancel(getString(R.string.pesan_permision));
                        }
                    }
                }
                break;
        }
    }

    /**
     * The positive button asks for the permission again, which leads back to
     * onRequestPermissionsResult; the negative button removes this fragment through the activity's
     * fragment manager.
     */
    private void showMessageOKCancel(String message){
        new AlertDialog.Builder(getActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.perizinan_aplikasi))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.izinkan), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.tidak), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(ReqJadwalFragment.this).commit();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in onCreateView; db must not be used once the view is gone.
        db.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap at its measured size. Returns null for a null
     * view or when creating or drawing fails, for example with a zero measured size, which
     * createBitmap rejects.
     */
    public Bitmap captureScreen(View v){
        Bitmap screenshot = null;
        try {
            if (v != null) {
                screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return screenshot;
    }

    public boolean saveImage(Bitmap finalBitmap) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 40 has no effect.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String currentDateandTime = s.format(new Date());
            // Named by the current second in local time inside the shared Pictures folder; two
            // saves within the same second write to the same file.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Antrian_" + currentDateandTime + ".png");
            file.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(stream.toByteArray());
            }
            // Tells the media scanner about the file so the image shows up in gallery apps.
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getPath()}, new String[]{"image/png"}, null);
            return true;
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

}
