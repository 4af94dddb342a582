/*
 * Subclasses supply only tampil; everything else is done here. The base class shows a blocking
 * progress dialog on the fragment's activity, posts the params through RequestHandler on a
 * background thread, and reads the answer on the UI thread. tampil runs only for code 200 and
 * receives that answer's "data" object. A JSONException thrown inside tampil is caught here like a
 * malformed answer.
 */
package id.co.valdero.puskesmas.fargmentActivity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import id.co.valdero.puskesmas.RequestHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts params to url behind a progress dialog, as the screens' own tasks do: the "data" of a 200
 * answer goes to tampil; a 400 or 500 answer, or one that can't be read, ends in a toast.
 */
abstract class AmbilData extends AsyncTask<Void, Void, String> {
    /**
     * The fragment is used only to reach its activity for the dialog and the toasts, read once
     * when the task starts and again when it finishes.
     */
    private final Fragment fragment;
    private final String url;
    private final Map<String, String> params;
    private ProgressDialog loading;

    AmbilData(Fragment fragment, String url, Map<String, String> params) {
        this.fragment = fragment;
        this.url = url;
        this.params = params;
    }

    /**
     * This runs on the UI thread, so it may touch views. Throwing JSONException for a missing key
     * leads to the retry toast.
     */
    abstract void tampil(JSONObject data) throws JSONException;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading = ProgressDialog.show(fragment.getActivity(), "Loading...", "Please Wait...", false, false);
    }

    @Override
    protected String doInBackground(Void... voids) {
        return new RequestHandler().sendPostRequest(url, params);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.e("ambildata", s);
        try {
            // RequestHandler returns an empty body when the server can't be reached, and that body
            // fails to parse here.
            JSONObject jobj = new JSONObject(s);
            String hasil = jobj.getString("code");
            if (hasil.equals("200")) {
                tampil(jobj.getJSONObject("data"));
            } else if (hasil.equals("400")) {
                TampilToast("Gagal Ambil Data");
            } else if (hasil.equals("500")) {
                TampilToast("Internal Server Error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            TampilToast("Gagal, Silahkan Ulangi Lagi");
        }
        // This is reached after the catch as well, so the dialog never stays up.
        loading.cancel();
    }

    void TampilToast(String pesan) {
        Toast toast = Toast.makeText(fragment.getActivity(), pesan, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastContentView = (LinearLayout) toast.getView();
        TextView toastMessage = (TextView) toastContentView.getChildAt(0);
        toastMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }
}
