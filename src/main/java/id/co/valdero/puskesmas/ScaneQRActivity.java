/*
 * The activity has no layout of its own. onCreate starts the ZXing scanner at once, and its answer
 * comes back through onActivityResult, which either hands the scanned text to verifyAntrian or
 * closes the screen. verifyAntrian reads the stored device id and runs a one-off AsyncTask: a
 * blocking progress dialog on the UI thread, the POST through RequestHandler on a background
 * thread, then the answer's code is checked back on the UI thread. The dialog is cancelled and the
 * activity finished after every outcome, so each scan ends the screen.
 */
package id.co.valdero.puskesmas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans the centre's QR code with the camera and posts it, with this device's id, to verifyAntrian,
 * which checks in the ticket that this device holds today. The server's message is shown, then the
 * screen closes; a cancelled scan just closes it.
 */
public class ScaneQRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only QR codes are accepted and no beep sounds. initiateScan launches the scanner as a
        // separate activity, so the scanned text arrives later in onActivityResult, not here.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for a request code that isn't the scanner's.
        // getContents is null when the user backs out of the scan. Both cases close the screen
        // without contacting the server.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            verifyAntrian(result.getContents());
        } else {
            finish();
        }
    }

    public void verifyAntrian(final String kode) {
        // SettingBahasaActivity writes this id on each launch. If it is absent, the value is null
        // and getPostDataString sends imei as an empty value.
        final String imei = getSharedPreferences(ClassConfigPublic.SHAREDPREF_ONE_SIGNAL, Context.MODE_PRIVATE).getString(ClassConfigPublic.IMEI_ID, null);
        class verifyAntrian extends AsyncTask<Void, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is not cancelable, so the user can't leave it before the answer
                // arrives; onPostExecute is what cancels it.
                loading = ProgressDialog.show(ScaneQRActivity.this, "Loading...", "Please Wait...", false, false);
            }

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("kode", kode);
                params1.put("imei", imei);
                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_verify_Antrian, params1);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("verifyantrian", s);
                try {
                    // An empty or non-JSON body throws JSONException here and lands in the catch.
                    // Example: the server is unreachable, so s is "", so new JSONObject("") fails
                    // and the toast reads "Gagal, Silahkan Ulangi Lagi".
                    JSONObject obj = new JSONObject(s);
                    String code = obj.getString("code");
                    // 200 and 400 both show the server's "pesan" text. A missing "pesan" throws
                    // and ends in the catch.
                    if (code.equals("200") || code.equals("400")) {
                        TampilToast(obj.getString("pesan"));
                    } else {
                        TampilToast("Internal Server Error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TampilToast("Gagal, Silahkan Ulangi Lagi");
                }
                // These run after every branch, the catch included, so the dialog never stays up
                // and the screen closes once any answer, even an empty one, is handled.
                loading.cancel();
                finish();
            }
        }
        new verifyAntrian().execute();
    }

    /**
     * Centres the toast on screen, then centres its text by reaching into the toast's view: it
     * takes that view as a LinearLayout whose first child is the message TextView.
     */
    void TampilToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }
}
