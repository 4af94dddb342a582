/*
 * Shows a patient login dialog that checks the entered NIK (plus phone, birth date and BPJS number
 * in "req" mode), posts it to the login URL on a background task, and routes the reply to the next
 * screen. The mode tag passed to newInstance is read in onCreate; onStart then sets the title,
 * button text and visible fields from it, and onPostExecute later picks its branch by comparing
 * that button text. A single MediaPlayer plays spoken prompts whose files depend on the saved
 * language code. A birth-date TextWatcher keeps the date field in dd-MM-yyyy shape, which both
 * validation and age calculation parse.
 */
package id.co.valdero.puskesmas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;

import id.co.valdero.puskesmas.fargmentActivity.KotakSaranFragment;
import id.co.valdero.puskesmas.fargmentActivity.ProfilPasienFragment;
import id.co.valdero.puskesmas.fargmentActivity.ReqJadwalFragment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends DialogFragment {

    /**
     * Mode tag from the arguments; the code acts on "req", "saran", "profil" and "layanan".
     */
    private String titlePage;
    /**
     * Language code saved under key "in"; null means no prompt plays, "jv" and "md" pick their own
     * files, any other value picks the "_id" file.
     */
    private String bhs;
    /**
     * One player reused for every prompt; playSound resets it before each new source, and
     * onDestroy releases it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set in newInstance and replaced in onAttach; successRequest and onDismiss use it as the host
     * activity.
     */
    private Context mContext;
    public static final String EXTRA_VALUE = "EXTRA_VALUE";
    TextInputLayout ilNik, ilNoTelp, ilTglLahir;
    TextView tvTitLogin;
    EditText edNik, edNoBPJS, edNoTlp, edTglLahir;
    Button btMasuk;
    /**
     * The four flags below are written in beforeTextChanged and read in the following
     * afterTextChanged of the date watcher.
     */
    private boolean isFormatting;
    private boolean deletingHyphen;
    private int hyphenStart;
    private boolean deletingBackward;

    /**
     * The tag goes into the arguments so it is still there when the fragment is rebuilt; the
     * context is kept only in the field.
     */
    public static LoginDialog newInstance(String tag, Context mCont) {
        LoginDialog fragment = new LoginDialog();
        fragment.mContext = mCont;
        Bundle args = new Bundle();
        args.putString(EXTRA_VALUE, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A dialog that Android rebuilds with its activity belongs to the new activity.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullscreenTheme);
        // Arguments are always set by newInstance, so the tag is expected here.
        titlePage = getArguments().getString(EXTRA_VALUE);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_BAHASA, Context.MODE_PRIVATE);
        bhs = sharedPreferences.getString("in", null);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //transparent dialog background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.fragment_login, container, false);
//init widget
        ilNik = view.findViewById(R.id.ilNik);
        ilNoTelp = view.findViewById(R.id.iltlp);
        ilTglLahir = view.findViewById(R.id.iltgllahir);
        tvTitLogin = view.findViewById(R.id.tvtitlogin);
        edNik = view.findViewById(R.id.edNik);
        edNoBPJS = view.findViewById(R.id.edBPJS);
        edNoTlp = view.findViewById(R.id.edtlp);
        edTglLahir = view.findViewById(R.id.edtgllahir);
        // Attached before any text is typed, so every edit to the birth date passes through the
        // hyphen formatting.
        edTglLahir.addTextChangedListener(textWatcher);
        btMasuk = view.findViewById(R.id.btmasuk);
        //set click

        btMasuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent while any check fails; cekForm has already marked the field and
                // shown a toast.
                if (cekForm()) {
                    LoginProses();
                }
            }
        });
        return view;
    }

    /**
     * Checks run in order and stop at the first failure, so errors on later fields stay as they
     * were. In "req" mode the NIK must be exactly 16 characters, the phone non-empty and the birth
     * date a 10-character date not after now. In every other mode only the NIK is checked.
     */
    private boolean cekForm() {
        if (titlePage.equalsIgnoreCase("req")) {
            if (edNik.getText().toString().length() <= 0) {
                ilNik.setError(getString(R.string.harus_diisi));
                TampilToast(getString(R.string.cek_isian));
                return false;
            } else {
                ilNik.setError(null);
                // Rejects 15 or fewer and 17 or more, so only length 16 passes; "1234567890123456"
                // passes, a 15-digit value shows nik_tidak.
                if (edNik.getText().toString().length() <= 15 || edNik.getText().toString().length() >= 17) {
                    ilNik.setError(getString(R.string.nik_tidak));
                    TampilToast(getString(R.string.cek_isian));
                    return false;
                } else {
                    ilNik.setError(null);
                }
            }
            if (edNoTlp.getText().toString().length() <= 0) {
                ilNoTelp.setError(getString(R.string.harus_diisi));
                TampilToast(getString(R.string.cek_isian));
                return false;
            } else {
                ilNoTelp.setError(null);
            }
            // Ten characters matches a full "dd-MM-yyyy" value such as "05-03-1990" with the
            // hyphens the watcher adds.
            if (edTglLahir.getText().toString().length() != 10) {
                ilTglLahir.setError(getString(R.string.harus_diisi));
                TampilToast(getString(R.string.cek_isian));
                return false;
            } else {
                ilTglLahir.setError(null);
                if (!checkTgl(edTglLahir.getText().toString())) {
                    // This branch sets the field error but shows no toast, unlike the other
                    // failures.
                    ilTglLahir.setError("Tanggal Tidak Boleh Lebih Dari Tanggal Sekarang");
                    return false;
                } else {
                    ilTglLahir.setError(null);
                }
            }

        } else {
            if (edNik.getText().toString().length() <= 0) {
                ilNik.setError(getString(R.string.harus_diisi));
                TampilToast(getString(R.string.cek_isian));
                return false;
            } else {
                ilNik.setError(null);
                if (edNik.getText().toString().length() <= 15 || edNik.getText().toString().length() >= 17) {
                    ilNik.setError(getString(R.string.nik_tidak));
                    TampilToast(getString(R.string.cek_isian));
                    return false;
                } else {
                    ilNik.setError(null);
                }
            }
        }
        return true;
    }

    public void LoginProses() {
        // Field text is read here on the UI thread; the background task works only with these
        // copies.
        final String Nik = edNik.getText().toString();
        final String BPJS = edNoBPJS.getText().toString();
        final String NoTelp = edNoTlp.getText().toString();
        final String tglLahir = edTglLahir.getText().toString();
        class ProsesLogin extends AsyncTask<Void, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog cannot be cancelled by the user; onPostExecute closes it
                // after handling the reply.
                loading = ProgressDialog.show(
                        getActivity(),
                        "Loading...",
                        "Please Wait...",
                        false, false);
            }

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> params1 = new HashMap<>();

                if (titlePage.equalsIgnoreCase("req")) {
                    params1.put("nik", Nik);
                    params1.put("no_telp", NoTelp);
                    params1.put("tgl_lahir", tglLahir);
                    params1.put("bpjs", BPJS);
                } else {
                    params1.put("nik", Nik);
                    params1.put("no_telp", "");
                    params1.put("tgl_lahir", "");
                    params1.put("bpjs", "");
                }

                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Login, params1);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("login", s);
                try {
                    // The reply must be JSON with a "code" key; a missing key or non-JSON text
                    // throws JSONException and ends in the generic failure toast.
                    JSONObject object = new JSONObject(s);
                    String data = "";
                    String codeSuc = object.getString("code");
                    if (codeSuc.equals("200")) {
                        // The branch is chosen by the button label that updateUiAccordingToModel
                        // set: lanjut for "req", masuk for "saran", lihat for "profil" and
                        // "layanan". An unknown tag matches none of them and a 200 reply then does
                        // nothing visible.
                        if (btMasuk.getText().toString().equals(getString(R.string.lanjut))) {
                            successRequest(object.getString("id_login"), object.getString("nik"), object.getString("no_tlp"), tglLahir);
                        } else if (btMasuk.getText().toString().equals(getString(R.string.masuk))) {
                            dismiss();
                            String token = object.getString("token");
                            SharedPreferences sharedToken = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_TOKEN_SERVER, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedToken.edit();
                            editor.putString(ClassConfigPublic.TOKEN_SERVER, token);
                            // commit writes the token synchronously, before the fragment
                            // transaction below is queued.
                            editor.commit();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frplace, new KotakSaranFragment()).addToBackStack("").commit();

                        } else if (btMasuk.getText().toString().equals(getString(R.string.lihat))) {
                            dismiss();
                            String token = object.getString("token");
                            SharedPreferences sharedToken = getActivity().getSharedPreferences(ClassConfigPublic.SHAREDPREF_TOKEN_SERVER, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedToken.edit();
                            editor.putString(ClassConfigPublic.TOKEN_SERVER, token);
                            editor.commit();
                            // Both "profil" and "layanan" show lihat, so the tag is checked again
                            // to pick the destination and the NIK is passed along.
                            if (titlePage.equalsIgnoreCase("profil")) {
                                ProfilPasienFragment profilPasienFragment = new ProfilPasienFragment();
                                Bundle mBundle = new Bundle();
                                mBundle.putString("nik", edNik.getText().toString());
                                profilPasienFragment.setArguments(mBundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frplace, profilPasienFragment).addToBackStack("").commit();

                            } else if (titlePage.equalsIgnoreCase("layanan")) {
                                startActivity(new Intent(getActivity(), StatusPelayananActivity.class).putExtra("nik", edNik.getText().toString()));

                            }

                        }

                    } else if (codeSuc.equals("400")) {
                        // In "req" mode a 400 reply takes the same reCAPTCHA path as 200, reading
                        // the same keys from the reply.
                        if (btMasuk.getText().toString().equals(getString(R.string.lanjut))) {
                            successRequest(object.getString("id_login"), object.getString("nik"), object.getString("no_tlp"), tglLahir);
                        } else if (btMasuk.getText().toString().equals(getString(R.string.masuk))) {
                            data = object.getString("data");
                            TampilToast(data);

                        } else if (btMasuk.getText().toString().equals(getString(R.string.lihat))) {
                            data = object.getString("data");
                            TampilToast(data);

                        }

                    } else if (codeSuc.equals("500")) {
                        // A 500 reply shows a fixed resource message rather than any text from the
                        // server.
                        data = getString(R.string.nik_harus);
                        TampilToast(data);
                    } else {
                        TampilToast("Gagal, Silahkan Ulangi Lagi");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    TampilToast("Gagal, Silahkan Ulangi Lagi");
                }

                // Reached after every branch, including the JSON failure, so the progress dialog
                // is always closed.
                loading.cancel();
            }
        }
        new ProsesLogin().execute();
    }

    //recaptcha
    public void successRequest(String id_login, final String NIK, final String noTlp, final String tglLahir) {
        // The reCAPTCHA check runs on the host activity and its success listener is tied to that
        // activity's lifecycle. The dialog is dismissed right after the request starts, so the
        // callbacks use mContext rather than this fragment's views. On success the schedule screen
        // gets the NIK, the phone, the birth date and an age from getAge.
        SafetyNet.getClient((BerandaActivity) mContext).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                .addOnSuccessListener((BerandaActivity) mContext,
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                ReqJadwalFragment reqJadwalFragment = new ReqJadwalFragment();
                                Bundle mBundle = new Bundle();
                                mBundle.putString("nik", NIK);
                                mBundle.putInt("umur", getAge(tglLahir));
                                mBundle.putString("notelp", noTlp);
                                mBundle.putString("tgllahir", tglLahir);
                                reqJadwalFragment.setArguments(mBundle);
                                ((BerandaActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.frplace, reqJadwalFragment).addToBackStack("").commitAllowingStateLoss();


                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });


        // The dialog closes without waiting for reCAPTCHA; the verification prompt below then
        // plays while the check is shown.
        dismiss();
        //check bhs
        if (bhs != null) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            if (bhs.equals("jv")) {
                playSound("verifikasi_kode_jv.mp3");
            } else if (bhs.equals("md")) {
                playSound("verifikasi_kode_md.mp3");
            } else {
                playSound("verifikasi_kode_id.mp3");
            }
        }
    }

    /**
     * Returns full years between the dd-MM-yyyy date and today, or 0 when it cannot be parsed.
     * Example: born 20-08-1990, today 10-03-2024 gives 2024 - 1990 = 34; March comes before
     * August, so the birthday has not passed and 33 is returned.
     */
    private int getAge(String tglLahir) {
        Date dateLahir = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            dateLahir = sdf.parse(tglLahir);
        } catch (ParseException e) {
            dateLahir = null;
            e.printStackTrace();
        }
        if (dateLahir == null) {
            return 0;
        }
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.setTime(dateLahir);
        int month = dob.get(Calendar.MONTH);
        dob.set(dob.get(Calendar.YEAR), month, dob.get(Calendar.DAY_OF_MONTH));
        int years = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Calendar months are zero-based on both sides, so they compare directly; in the same
        // month the day decides.
        if (today.get(Calendar.MONTH) < month
                || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /**
     * Appends a hyphen once the text reaches the day and the month parts, giving dd-MM-yyyy. When
     * a hyphen is deleted, the character beside it is deleted too. Without that, backspacing "05-"
     * would leave "05", length 2, and the hyphen would be appended again at once.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (isFormatting)
                return;

            // Make sure user is deleting one char, without a selection
            final int selStartPos = Selection.getSelectionStart(s);
            final int selEndPos = Selection.getSelectionEnd(s);
            // Only a single-character deletion of a hyphen with no selection counts; typing,
            // pasting or deleting a range clears the flag.
            if (s.length() > 1 // Can delete another character
                    && count == 1 // Deleting only one character
                    && after == 0 // Result will be less than before
                    && s.charAt(start) == '-' // Deleting a hyphen
                    && selStartPos == selEndPos) { // No selection
                deletingHyphen = true;
                hyphenStart = start;
                // Check if the user is deleting forward or backward
                if (selStartPos == start + 1) {
                    deletingBackward = true;
                } else {
                    deletingBackward = false;
                }
            } else {
                deletingHyphen = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isFormatting)
                return;

            // Making sure we are no in a loop from calling format ourselves
            isFormatting = true;

            // When a hyphen was deleted, also remove the character next to it
            if (deletingHyphen && hyphenStart > 0) {
                if (deletingBackward) {
                    if (hyphenStart - 1 < s.length()) {
                        s.delete(hyphenStart - 1, hyphenStart);
                    }
                } else if (hyphenStart < s.length()) {
                    s.delete(hyphenStart, hyphenStart + 1);
                }
            }

            // Only the exact lengths 2 and 5 trigger the hyphen, so "05" becomes "05-" and "05-03"
            // becomes "05-03-"; text that jumps past those lengths gets none.
            if (s.length() == 2 || s.length() == 5) {
                s.append('-');
            }

            isFormatting = false;
        }
    };

    /**
     * True only when the text parses as dd-MM-yyyy and is not after the current moment. Today's
     * date parses to midnight and is accepted; "05-03-2099" or unparsable text gives false.
     */
    public boolean checkTgl(String date) {
        boolean result = false;
        Date dateLahir = null, dateSkrg = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            dateLahir = sdf.parse(date);
            dateSkrg = new Date();
            if (!dateLahir.after(dateSkrg)) {
                result = true;
            }

        } catch (ParseException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Long toast centred on screen, used for validation and server messages.
     */
    void TampilToast(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window over the whole screen; with the transparent background only
        // the inflated layout is visible.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the NIK prompt plays again each time the dialog comes back to
        // the foreground.
        updateUiAccordingToModel();
    }

    /**
     * Sets title, button label and visible fields for the tag. The button label set here is what
     * onPostExecute later matches on. "req" keeps every field shown and plays no prompt; an
     * unknown tag leaves the layout as inflated.
     */
    private void updateUiAccordingToModel() {
        if (titlePage != null) {
            switch (titlePage) {
                case "saran":
                    tvTitLogin.setText(getString(R.string.masukkan_nik));
                    btMasuk.setText(getString(R.string.masuk));
                    ilNoTelp.setVisibility(View.GONE);
                    edNoTlp.setVisibility(View.GONE);
                    edTglLahir.setVisibility(View.GONE);
                    edNoBPJS.setVisibility(View.GONE);
                    //playSound silahkan masukkan nik anda
                    if (bhs != null) {
                        if (bhs.equals("jv")) {
                            playSound("silahkan_nik_jv.wav");
                        } else if (bhs.equals("md")) {
                            playSound("silahkan_nik_md.mp3");
                        } else {
                            playSound("silahkan_nik_id.mp3");
                        }
                    }

                    break;
                case "profil":
                    tvTitLogin.setText(getString(R.string.masukkan_nik));
                    btMasuk.setText(getString(R.string.lihat));
                    ilNoTelp.setVisibility(View.GONE);
                    edNoTlp.setVisibility(View.GONE);
                    edTglLahir.setVisibility(View.GONE);
                    edNoBPJS.setVisibility(View.GONE);
                    if (bhs != null) {
                        if (bhs.equals("jv")) {
                            playSound("silahkan_nik_jv.wav");
                        } else if (bhs.equals("md")) {
                            playSound("silahkan_nik_md.mp3");
                        } else {
                            playSound("silahkan_nik_id.mp3");
                        }
                    }

                    break;
                case "layanan":
                    tvTitLogin.setText(getString(R.string.masukkan_nik));
                    btMasuk.setText(getString(R.string.lihat));
                    ilNoTelp.setVisibility(View.GONE);
                    edNoTlp.setVisibility(View.GONE);
                    edTglLahir.setVisibility(View.GONE);
                    edNoBPJS.setVisibility(View.GONE);
                    if (bhs != null) {
                        if (bhs.equals("jv")) {
                            playSound("silahkan_nik_jv.wav");
                        } else if (bhs.equals("md")) {
                            playSound("silahkan_nik_md.mp3");
                        } else {
                            playSound("silahkan_nik_id.mp3");
                        }
                    }

                    break;
                case "req":
                    tvTitLogin.setText(getString(R.string.ambi_antrian));
                    btMasuk.setText(getString(R.string.lanjut));
                    break;

            }

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any prompt still playing is stopped when the dialog closes.
        super.onDismiss(dialog);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The host is matched by its simple class name before the cast, so other hosts skip
        // setFull.
        if (mContext.getClass().getSimpleName().equalsIgnoreCase("BerandaActivity")) {
            ((BerandaActivity) mContext).setFull();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The prompt that successRequest plays after dismiss() may still be running; the player is
        // then released when it ends.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } else {
            mediaPlayer.release();
        }
    }

    /**
     * reset returns the player to idle so a new source can be set, even after an earlier failed or
     * finished play. The player no longer needs the asset descriptor once setDataSource returns,
     * so it is closed right away. prepare runs synchronously on the calling thread. Any failure is
     * only logged and no sound plays.
     */
    public void playSound(String path) {
        try {
            mediaPlayer.reset();
            AssetFileDescriptor afd = getActivity().getApplicationContext().getAssets().openFd(path);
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

}
