/*
 * Shows one patient's profile screen. On creation it makes the window full screen, loads the
 * header images, reads the "nik" argument, plays a spoken clip chosen from the stored language
 * setting, and starts a background POST whose JSON reply fills the read-only fields. As the
 * collapsing app bar scrolls, onOffsetChanged turns the offset into a fraction that fades the
 * title block out and the toolbar title in. Two boolean flags remember what is currently shown, so
 * a fade starts only when a threshold is crossed. One MediaPlayer is created in the constructor,
 * reused by every playSound call, stopped on pause and detach, and released in onDestroy.
 */
package id.co.valdero.puskesmas.fargmentActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import id.co.valdero.puskesmas.ClassConfigPublic;
import id.co.valdero.puskesmas.R;
import id.co.valdero.puskesmas.RequestHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilPasienFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener{
    private static final int ALPHA_ANIMATIONS_DURATION              = 200;
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR  = 0.83f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS     = 0.30f;


    /**
     * Tracks whether the toolbar title and toolbar are faded in; it starts false to match the
     * zero-length fade-out applied in onCreateView.
     */
    private boolean mIsTheTitleVisible          = false;
    /**
     * Tracks whether the expanded title block is shown; it starts true because the layout shows it
     * before any scrolling.
     */
    private boolean mIsTheTitleContainerVisible = true;

    private LinearLayout mTitleContainer;
    private TextView mTitle;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    ImageView imParallax,ivIconToolbar;
    String Nik;
    View rootView;
    EditText tvKDRekam,tvNamaPasien,tvNIK,tvNamaKK,tvPekerjaan,tvTglLahir,tvNoKJN,tvJK,tvAlamat,tvProv,tvKab,tvKec,tvKel,tvPendidikan,tvNoTelp,tvAlergi;
    MediaPlayer mediaPlayer;

    public ProfilPasienFragment() {
        mediaPlayer = new MediaPlayer();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profil_pasien, container, false);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // initialize parallax image
        imParallax = rootView.findViewById(R.id.imparallax);
        Picasso.get().load(R.drawable.bg_image_puskesmas).into(imParallax);
        ivIconToolbar = rootView.findViewById(R.id.ivicontoolbar);
        Picasso.get().load(R.drawable.ic_profil_pasien).into(ivIconToolbar);

        Bundle mArgs = getArguments();
        if(mArgs!=null){
            Nik = mArgs.getString("nik");
        }

        // This must run before the listener registration and the first startAnimation call,
        // because both use fields that bindFragment assigns.
        bindFragment();

        mAppBarLayout.addOnOffsetChangedListener(this);

        // A zero-duration fade with fillAfter hides the title at once, which agrees with
        // mIsTheTitleVisible being false.
        startAnimation(mTitle, 0, View.INVISIBLE);

        //=================================Get Bahasa===============================================
        SharedPreferences prefsRef = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_BAHASA, Context.MODE_PRIVATE);
        // If no language was ever saved, this is null and no clip plays at all.
        String in = prefsRef.getString("in", null);
        if (in!=null){
            // "jv" and "md" pick their own clips; any other stored value falls through to the
            // "_id" clip.
            if(in.equals("jv")){
                //Bhs Jawa
                playSound("profil_anda_jv.wav");
            }else if(in.equals("md")){
                //Bhs Madura
                playSound("profil_anda_md.mp3");
            }else{
                //Bhs Indonesia
                playSound("profil_anda_id.mp3");
            }
        }

        // These views must be bound before getProfilPasien runs, because its onPostExecute writes
        // into every one of them.
        tvKDRekam=rootView.findViewById(R.id.tvkdrekamprofil);
        tvNamaPasien=rootView.findViewById(R.id.tvnamapasienprofil);
        tvNIK=rootView.findViewById(R.id.tvnikprofil);
        tvNamaKK=rootView.findViewById(R.id.tvnamakkprofil);
        tvPekerjaan=rootView.findViewById(R.id.tvpekerjaanprofile);
        tvTglLahir=rootView.findViewById(R.id.tvtgllahirprofile);
        tvNoKJN=rootView.findViewById(R.id.tvnokjnprofile);
        tvJK=rootView.findViewById(R.id.tvjkprofile);
        tvAlamat=rootView.findViewById(R.id.tvalamatprofile);
        tvProv=rootView.findViewById(R.id.tvprovprofile);
        tvKab=rootView.findViewById(R.id.tvkabprofile);
        tvKec=rootView.findViewById(R.id.tvkecprofile);
        tvKel=rootView.findViewById(R.id.tvkelprofile);
        tvPendidikan=rootView.findViewById(R.id.tvpendidikanprofile);
        tvNoTelp=rootView.findViewById(R.id.tvnotelpprofile);
        tvAlergi=rootView.findViewById(R.id.tvalergiprofile);

        getProfilPasien();

        return rootView;

    }
    /**
     * Plays one clip from the app assets, replacing whatever the shared player held before. reset
     * puts a reused player back into the idle state so setDataSource is allowed. The offset and
     * length select the clip inside the packaged assets. prepare runs synchronously on the calling
     * thread. Any argument, state or IO error is only printed, and nothing plays.
     */
    public void playSound(String filename){
        try {
            mediaPlayer.reset();
            AssetFileDescriptor afd = this.getActivity().getApplicationContext().getAssets().openFd(filename);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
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
    public void bindFragment()
    {
        mToolbar        = rootView.findViewById(R.id.main_toolbar);
        mTitle          = rootView.findViewById(R.id.main_textview_title);
        mTitleContainer = rootView.findViewById(R.id.main_linearlayout_title);
        mAppBarLayout   = rootView.findViewById(R.id.main_appbar);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Total distance the app bar can collapse, in pixels.
        int maxScroll = appBarLayout.getTotalScrollRange();
        // verticalOffset is zero or negative while collapsing. With a 500 px range, -150 gives
        // 0.30, which hides the details, and -415 gives 0.83, which shows the toolbar title. A
        // zero range gives NaN, and every threshold test then fails.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        handlerAlphaOnTitle(percentage);
        handlerToolbarTitleVisible(percentage);
    }

    /**
     * Fades the toolbar and its title in once the collapse reaches 0.83 or more, and back out once
     * it drops below. The flag keeps repeated scroll events from restarting the fade. For example,
     * 0.90 fades both in, 0.95 then does nothing, and 0.50 fades both out.
     */
    public void handlerToolbarTitleVisible(float percentage)
    {
        mToolbar.setVisibility(View.INVISIBLE);
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR)
        {
            if (!mIsTheTitleVisible)
            {
                startAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }
        }

        else
        {
            if (mIsTheTitleVisible)
            {
                startAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                startAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * Fades the expanded title block out at 0.30 collapse or more and back in below that. For
     * example, 0.10 leaves it shown, 0.40 fades it out once, and 0.20 fades it back in.
     */
    public void handlerAlphaOnTitle(float percentage)
    {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS)
        {
            if(mIsTheTitleContainerVisible)
            {
                startAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }
        }
        else
            {
            if (!mIsTheTitleContainerVisible)
            {
                startAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Any visibility value other than VISIBLE is treated as a fade-out. fillAfter keeps the final
     * alpha after the animation ends, because the view's visibility property itself is never
     * changed here.
     */
    public void startAnimation(View view, long duration, int visibility) {
        AlphaAnimation anim;
        if (visibility == View.VISIBLE) {
            anim = new AlphaAnimation(0f, 1f);
        } else {
            anim = new AlphaAnimation(1f, 0f);
        }
        anim.setDuration(duration);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /**
     * Shows a long toast centred on screen. It casts the toast's default view to a LinearLayout
     * and treats its first child as the TextView, so it can centre the message text horizontally.
     */
    void TampilToast(String teks) {
        Toast toast = Toast.makeText(getActivity(), teks, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }
    /* Get Profil Pasien */
    @SuppressLint("StaticFieldLeak")
    public void getProfilPasien(){
        class getProfilPasien extends AsyncTask<Void,Void,String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(getActivity(),"Loading...","Please Wait...",false,false);

            }
            @Override
            protected String doInBackground(Void... v) {
                HashMap<String,String> params = new HashMap<>();
                params.put("nik",Nik);
                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Get_Profil,params);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                String code;
                Log.e("getProfilePasien",s);
                try {
                    JSONObject response=new JSONObject(s);
                    // The status code is compared as a string. "200" fills the fields, "400" and
                    // "500" show the same failure toast, and any other code only closes the
                    // dialog.
                    code=response.getString("code");
                    if (code.equals("200")){
                        JSONObject Jdata=response.getJSONObject("data");
                        JSONObject Jprofil=Jdata.getJSONObject("profil");
                        tvKDRekam.setText(Jprofil.getString("kd_rekam"));
                        tvNamaPasien.setText(Jprofil.getString("namaPasien"));
                        tvNIK.setText(Jprofil.getString("nik"));
                        tvNamaKK.setText(Jprofil.getString("namaKK"));
                        tvPekerjaan.setText(Jprofil.getString("pekerjaan"));
                        // The birth date is reformatted for display. For example, "1990-05-17"
                        // becomes "17-May-1990", with the month abbreviation following the
                        // device's default locale.
                        String tgllahir=Jprofil.getString("tglLahir");
                        // diterima parameter tanggal berformat yyyy-MM-dd

                        SimpleDateFormat inputFormat     = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat outputFormat    = new SimpleDateFormat("dd-MMM-yyyy");
                        // If parsing fails, the field is set to this empty string rather than to
                        // the raw value.
                        String result = "";


                        try {
                            result = outputFormat.format(inputFormat.parse(tgllahir));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        tvTglLahir.setText(result);
                        tvNoKJN.setText(Jprofil.getString("noKJN"));
                        tvJK.setText(Jprofil.getString("jenisKelamin"));
                        tvAlamat.setText(Jprofil.getString("alamat"));
                        tvProv.setText(Jprofil.getString("provinsi"));
                        tvKab.setText(Jprofil.getString("kabupaten"));
                        tvKec.setText(Jprofil.getString("kecamatan"));
                        tvKel.setText(Jprofil.getString("keluharan"));
                        tvPendidikan.setText(Jprofil.getString("pendidikan"));
                        tvNoTelp.setText(Jprofil.getString("noTlp"));
                        tvAlergi.setText(Jprofil.getString("alergiObat"));
                    } else if (code.equals("400")) {
                        TampilToast("Gagal Ambil Data");
                    } else if (code.equals("500")){
                        TampilToast("Gagal Ambil Data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply is not valid JSON or a required key is missing.
                    // Fields already set before the failing key keep their new values.
                    TampilToast("Gagal, Silahkan Ulangi Lagi");
                }
                // Runs after both the success path and the JSON-error path, so the dialog is
                // closed either way.
                loading.cancel();
            }

        }
        new getProfilPasien().execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if ((mediaPlayer!=null)&&(mediaPlayer.isPlaying())){
            mediaPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ((mediaPlayer!=null)&&(mediaPlayer.isPlaying())){
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((mediaPlayer!=null)&&(mediaPlayer.isPlaying())){
            mediaPlayer.stop();
        }
        // Frees the player's native resources. Setting the field to null afterwards makes the
        // later onDetach check skip it.
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
