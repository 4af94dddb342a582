/*
 * Shows a suggestion-box screen with the same collapsing header and language-chosen prompt, plus a
 * form whose title and suggestion are posted to the server together with a saved token. A tap on
 * the send button runs cekForm, and only if it passes does insertSaran copy the fields, post them
 * in the background and, on success, leave for BerandaActivity. The scroll listener fades the
 * title block and the toolbar title at two thresholds, using two flags so each fade runs once per
 * crossing. One MediaPlayer, created in the constructor, is reused by playSound, stopped by the
 * lifecycle callbacks and released in onDestroy.
 */
package id.co.valdero.puskesmas.fargmentActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import id.co.valdero.puskesmas.BerandaActivity;
import id.co.valdero.puskesmas.ClassConfigPublic;
import id.co.valdero.puskesmas.R;
import id.co.valdero.puskesmas.RequestHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KotakSaranFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * The title block hides from 30% of the scroll range and the toolbar title shows from 83%, so
     * the band between has neither.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.30f;
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.83f;
    ImageView imParallax, ivIconToolbar;
    View rootView;
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Reused for every prompt; null once onDestroy has released it.
     */
    MediaPlayer mediaPlayer;
    private LinearLayout mTitleContainer;
    private AppBarLayout mAppBarLayout;

    //FORM
    TextInputLayout ilJudul;
    EditText edJudul, edSaran;
    Button btKirim;

    /**
     * Null when no token was saved; it is put into the POST as the "token" parameter as it stands.
     */
    String tokenServer;

    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;

    public KotakSaranFragment() {
        mediaPlayer = new MediaPlayer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_kotak_saran, container, false);
        imParallax = rootView.findViewById(R.id.imparallax);
        Picasso.get().load(R.drawable.bg_image_puskesmas).into(imParallax);

        ivIconToolbar = rootView.findViewById(R.id.ivicontoolbar);
        Picasso.get().load(R.drawable.ic_kotak_saran).into(ivIconToolbar);

        //ambil token
        SharedPreferences shared = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_TOKEN_SERVER, Context.MODE_PRIVATE);
        tokenServer = shared.getString(ClassConfigPublic.TOKEN_SERVER, null);

        // Sets the header fields that the listener and the title animation below rely on.
        bindFragment();
        mAppBarLayout.addOnOffsetChangedListener(this);
        // Hides the title instantly, matching mIsTheTitleVisible starting as false.
        startAnimation(mTitle, 0, View.INVISIBLE);

        //suarabahasa
        SharedPreferences prefs = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_BAHASA, Context.MODE_PRIVATE);
        // "jv" and "md" pick their own prompt, any other saved value plays the _id file, and
        // nothing saved means no prompt.
        String in = prefs.getString("in", null);
        if (in != null){
            if (in.equals("jv")){
                playSound("kotak_saran_jv.wav");
            } else if (in.equals("md")){
                playSound("kotak_saran_md.mp3");
            } else {
                playSound("kotak_saran_id.mp3");
            }
        }


        //INITIAL FORM
        ilJudul = rootView.findViewById(R.id.iljudul);
        edJudul = rootView.findViewById(R.id.edjudul);
        edSaran = rootView.findViewById(R.id.edsaran);
        btKirim = rootView.findViewById(R.id.btkirimsaran);

        btKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check fails, cekForm has already shown the field error and a toast, so
                // nothing is sent.
                if (cekForm()){
                    insertSaran();
                }
            }
        });

        return rootView;
    }

    public void playSound(String namafileaudio) {
        try {
            // Puts the player back to idle so a new data source can be set even after a previous
            // prompt.
            mediaPlayer.reset();
            AssetFileDescriptor afd = getActivity().getApplicationContext().getAssets().openFd(namafileaudio);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Preparation is synchronous; any failure, such as a missing asset, is only printed
            // and the screen goes on without sound.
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

    public void bindFragment() {
        mToolbar = rootView.findViewById(R.id.main_toolbar);
        mTitle = rootView.findViewById(R.id.main_textview_title);
        mTitleContainer = rootView.findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = rootView.findViewById(R.id.main_appbar);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Example: a range of 400 and an offset of -120 give 0.30, which hides the title block; a
        // range of 0 at offset 0 gives NaN, which fails both threshold checks.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        handlerAlphaOnTitle(percentage);
        handlerToolbarTitleVisible(percentage);
    }

    public void handlerToolbarTitleVisible(float percentage) {

        mToolbar.setVisibility(View.INVISIBLE);
        // Fades run only when the flag disagrees with the side of 0.83 the percentage is on, e.g.
        // 0.90 then 0.95 animates once.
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

    public void handlerAlphaOnTitle(float percentage) {
        // At 0.30 or more the block fades out once; dropping below 0.30 fades it back in once.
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

    public void startAnimation(View view, long duration, int visibility) {
        // Only the direction depends on the visibility argument; fillAfter holds the final alpha
        // since visibility itself is left unchanged.
        AlphaAnimation alphaAnimation = visibility == View.VISIBLE
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    void TampilToast(String pesan){
        Toast toast = Toast.makeText(getActivity(), pesan, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Relies on the default toast layout: a LinearLayout whose first child is the message
        // TextView.
        LinearLayout toastContentView = (LinearLayout) toast.getView();
        TextView toastMessage = (TextView) toastContentView.getChildAt(0);
        toastMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }

    //PENGECEKAN JUDUL DAN SARAN TIDAK ADA YANG KOSONG
    private boolean cekForm() {

        // The title needs at least two characters, so "a" fails and "ab" passes, with spaces
        // counted; the suggestion needs at least one. Checking stops at the first failure, so only
        // one field shows an error at a time.
        if (edJudul.getText().length() <= 1){
            ilJudul.setError(getString(R.string.harus_diisi));
            TampilToast(getString(R.string.cek_isian));
            return false;
        }else {
            ilJudul.setError("");
        }

        if (edSaran.getText().length() <= 0){
            edSaran.setError(getString(R.string.harus_diisi));
            TampilToast(getString(R.string.cek_isian));
            return false;
        }else {
            edSaran.setError(null);
        }



        return true;
    }

    //INSERT KOTAK SARAN
    public void insertSaran() {
        class insertSaran extends AsyncTask<Void, Void, String> {

            Map<String, String> params1 = new HashMap<>();
            ProgressDialog pd;

            String judulSend, saranSend;

            /**
             * Runs on the main thread when the task is created, so doInBackground works on copies
             * and never touches the views.
             */
            public insertSaran(){
                judulSend = edJudul.getText().toString();
                saranSend = edSaran.getText().toString();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = ProgressDialog.show(getActivity(), "Loading...", "Please wait...",false, false);
            }

            @Override
            protected String doInBackground(Void... voids) {

                // The map is filled on the background thread, just before the POST.
                params1.put("token", tokenServer);
                params1.put("judul", judulSend);
                params1.put("saran", saranSend);

                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Send_Saran, params1);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("insertSaran", s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    String hasil = jobj.getString("code");

                    // On 200 the server's "pesan" is shown, this activity is finished and
                    // BerandaActivity started; finish() only schedules the close, so getActivity()
                    // still returns the activity for the start call.
                    if (hasil.equals("200")){
                        TampilToast(jobj.getString("pesan"));
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), BerandaActivity.class));
                    }
                    else if (hasil.equals("400")){
                        TampilToast("Gagal Ambil Data");
                    }
                    else if (hasil.equals("500")){
                        TampilToast(jobj.getString("pesan_error"));
                    }
                    else {
                        TampilToast("Gagal Ambil Data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TampilToast("Gagal, Silahkan Ulangi Lagi");
                }

                // Runs after every branch of the try, success or failure, closing the
                // non-cancellable dialog.
                pd.cancel();
            }
        }
        new insertSaran().execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stopping here, in onPause and in onDestroy keeps the prompt from playing after the
        // screen leaves. playSound's reset() makes the stopped player reusable until onDestroy
        // releases it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release frees the player for good; the null assignment makes onDetach, which runs after
        // this, skip it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
