/*
 * Shows a disease-information screen with a collapsing header whose title parts fade as it
 * scrolls, a spoken prompt chosen by the saved language, and a list of diseases fetched from the
 * server. onCreateView binds the header views, registers this fragment as the scroll listener,
 * plays the prompt, starts a background POST and prepares the RecyclerView. The task's result,
 * handled on the main thread, becomes one header item per disease, each holding a single hidden
 * child with its description, and is handed to the expandable adapter. One MediaPlayer, created in
 * the constructor, is shared by playSound and the lifecycle callbacks, which stop it and finally
 * release it in onDestroy.
 */
package id.co.valdero.puskesmas.fargmentActivity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import id.co.valdero.puskesmas.ClassConfigPublic;
import id.co.valdero.puskesmas.R;
import id.co.valdero.puskesmas.RequestHandler;
import id.co.valdero.puskesmas.adapter.DividerItemDecoration;
import id.co.valdero.puskesmas.adapter.ExpandableListAdapterPenyakit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoPenyakitFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Fractions of the app bar's total scroll range: the title block fades out from 0.30 on and
     * the toolbar title fades in from 0.83, so between them neither is shown.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.30f;
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.83f;
    ImageView imParallax, ivIconToolbar;
    public View v;
    /**
     * Created once and reused for every prompt; after onDestroy releases it, it is null.
     */
    MediaPlayer mediaPlayer;
    RecyclerView recyclerView;
    private Toolbar mToolbar;
    private TextView mTitle;
    private LinearLayout mTitleContainer;
    private AppBarLayout mAppBarLayout;

    /**
     * Hold the state last animated to, so a fade starts only when the percentage crosses a
     * threshold rather than on every scroll event.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;

    /**
     * Created in onCreateView after the task is started; that order works because the task's
     * result arrives later on the main thread.
     */
    List<ExpandableListAdapterPenyakit.Item> data;
    ExpandableListAdapterPenyakit mAdapter;

    public InfoPenyakitFragment() {
        mediaPlayer = new MediaPlayer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_info_penyakit, container, false);
        // The flag is set on the host activity's window, so it affects the whole activity, not
        // only this fragment's view.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imParallax = v.findViewById(R.id.imparallax);
        Picasso.get().load(R.drawable.bg_image_puskesmas).into(imParallax);

        ivIconToolbar = v.findViewById(R.id.ivicontoolbar);
        Picasso.get().load(R.drawable.ic_info_penyakit).into(ivIconToolbar);
        // The listener registration and the title animation below use the fields set by
        // bindFragment, so it must run first.
        bindFragment();
        mAppBarLayout.addOnOffsetChangedListener(this);
        // A zero-length fade to alpha 0 hides the title at once, matching mIsTheTitleVisible
        // starting as false.
        startAnimation(mTitle, 0, View.INVISIBLE);

        //suarabahasa
        SharedPreferences prefs = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_BAHASA, Context.MODE_PRIVATE);
        // A saved "jv" or "md" picks that prompt, any other saved value plays the _id file, and
        // with nothing saved no prompt plays.
        String in = prefs.getString("in", null);
        if (in != null){
            if (in.equals("jv")){
                playSound("informasi_penyakit_jv.wav");
            } else if (in.equals("md")){
                playSound("informasi_penyakit_md.mp3");
            } else {
                playSound("informasi_penyakit_id.mp3");
            }
        }

        // recyclerView and data are assigned below, after the task starts; onPostExecute is posted
        // to the main thread, so it cannot run before onCreateView returns.
        getInfoPenyakit();
        recyclerView = v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        data =  new ArrayList<>();

        return v;
    }

    public void playSound(String namafileaudio) {
        try {
            // reset() returns the player to idle, so setDataSource can be called again when the
            // view is rebuilt.
            mediaPlayer.reset();
            AssetFileDescriptor afd = getActivity().getApplicationContext().getAssets().openFd(namafileaudio);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() is synchronous, so start() can follow directly; a missing or compressed
            // asset fails in openFd and is only printed, leaving the screen silent.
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
        mToolbar = v.findViewById(R.id.main_toolbar);
        mTitle = v.findViewById(R.id.main_textview_title);
        mTitleContainer = v.findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = v.findViewById(R.id.main_appbar);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // verticalOffset runs from 0 (expanded) to -totalScrollRange (collapsed), giving 0 to 1.
        // Example: a range of 300 and an offset of -249 give 0.83, which shows the toolbar title.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        handlerAlphaOnTitle(percentage);
        handlerToolbarTitleVisible(percentage);
    }

    public void handlerToolbarTitleVisible(float percentage) {

        mToolbar.setVisibility(View.INVISIBLE);
        // Example: offsets giving 0.85 then 0.90 fade the title in only at 0.85; a later drop to
        // 0.50 fades it out once.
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
        // Example: 0.29 keeps the title block shown, 0.30 fades it out once, and a return below
        // 0.30 fades it back in.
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
        // The visibility argument only picks the fade direction; fillAfter keeps the end alpha
        // because the view's own visibility is not changed here.
        AlphaAnimation alphaAnimation = visibility == View.VISIBLE
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    public void getInfoPenyakit(){
        class getInfoPenyakit extends AsyncTask<Void, Void, String> {
            /**
             * Left empty, so the POST carries no parameters.
             */
            Map<String, String> params1 = new HashMap<>();
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled by the user. Every path through onPostExecute
                // while the screen is still there, including a JSON error, reaches
                // loading.cancel() below.
                loading = ProgressDialog.show(getActivity(), "Loading...", "Please Wait...",false, false);
            }

            @Override
            protected String doInBackground(Void... voids) {
                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Get_Info_Penyakit, params1);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("getinfopenyakit", s);
                // The screen was closed or rebuilt while the request ran: its activity, and the
                // window of this dialog with it, are gone.
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject jobj = new JSONObject(s);
                    // The "code" value is compared as text; a body that is not JSON or lacks a key
                    // used here throws JSONException and shows the retry toast.
                    String hasil = jobj.getString("code");
                    if (hasil.equals("200")){
                        JSONObject jobdata = jobj.getJSONObject("data");
                        JSONArray jsonArray= jobdata.getJSONArray("infoPenyakits");
                        // An empty array still installs an adapter, over an empty list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // header item (type 0) with a single hidden child item (type 1) holding the description
                            ExpandableListAdapterPenyakit.Item item = new ExpandableListAdapterPenyakit.Item(ExpandableListAdapterPenyakit.HEADER, "", obj.getString("nama_penyakit"), "",  "");
                            item.invisibleChildren = new ArrayList<>();
                            item.invisibleChildren.add(new ExpandableListAdapterPenyakit.Item(ExpandableListAdapterPenyakit.CHILD, "", "", "", obj.getString("keterangan")));
                            data.add(item);
                        }
                        // Each successful response adds another divider decoration to the same
                        // RecyclerView.
                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                        mAdapter = new ExpandableListAdapterPenyakit(data, getActivity());
                        recyclerView.setAdapter(mAdapter);
                    }
                    else if (hasil.equals("400")) {
                        TampilToast("Gagal Ambil Data");
                    } else if (hasil.equals("500")) {
                        TampilToast("Internal Server Error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TampilToast("Gagal, Silahkan Ulangi Lagi");
                }

                loading.cancel();


            }
        }
        new getInfoPenyakit().execute();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // onDestroy runs before onDetach and nulls the player, so by this point the null check is
        // what skips it.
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
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // A released player cannot be used again; nulling it lets the later onDetach check skip
        // it.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    void TampilToast(String pesan){
        Toast toast = Toast.makeText(getActivity(), pesan, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The casts assume the default toast layout, a LinearLayout whose first child is the
        // message TextView, whose text is then centred.
        LinearLayout toastContentView = (LinearLayout) toast.getView();
        TextView toastMessage = (TextView) toastContentView.getChildAt(0);
        toastMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }
}
