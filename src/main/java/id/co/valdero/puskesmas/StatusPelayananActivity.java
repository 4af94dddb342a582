/*
 * onCreate binds the four text views and then calls getPosisi with the NIK from the starting
 * intent. The task fills those same fields, so they must be bound before the call. The request
 * runs on a background thread through RequestHandler. The progress dialog and every view change
 * happen on the UI thread in onPreExecute and onPostExecute. Unlike the scan screen, this screen
 * stays open after the answer, whatever it is.
 */
package id.co.valdero.puskesmas;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service status: posts getPosisi with the NIK of the extra "nik" and shows that patient's next
 * ticket: its number, poli, date and status. A 400 answer shows the server's message.
 */
public class StatusPelayananActivity extends AppCompatActivity {

    /**
     * These are written only from a 200 answer; on any other answer they keep the text the layout
     * gave them.
     */
    TextView tvNoAntrian, tvPoli, tvTanggal, tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_pelayanan);

        tvNoAntrian = findViewById(R.id.tvnoantrian);
        tvPoli = findViewById(R.id.tvpoliantrian);
        tvTanggal = findViewById(R.id.tvtanggal);
        tvStatus = findViewById(R.id.tvstatus);

        // A missing extra gives a null NIK, which getPostDataString posts as an empty value.
        getPosisi(getIntent().getStringExtra("nik"));
    }

    public void getPosisi(final String nik) {
        class getPosisi extends AsyncTask<Void, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(StatusPelayananActivity.this, "Loading...", "Please Wait...", false, false);
            }

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("nik", nik);
                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Get_Posisi, params1);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("getposisi", s);
                try {
                    // An empty body from an unreachable server, or any text that isn't a JSON
                    // object, throws here and ends in the retry toast.
                    JSONObject obj = new JSONObject(s);
                    String code = obj.getString("code");
                    if (code.equals("200")) {
                        // A 200 answer must carry a "data" object with all four keys. If one is
                        // missing, getString throws: the fields set before it keep their new text,
                        // the rest stay unchanged, and the retry toast follows.
                        JSONObject data = obj.getJSONObject("data");
                        tvNoAntrian.setText(data.getString("no_antrian"));
                        tvPoli.setText(data.getString("nama_poli"));
                        // As the tests show, formatDate turns "2027-02-09" into "09 02 2027".
                        tvTanggal.setText(ClassConfigPublic.formatDate(data.getString("tanggal")));
                        tvStatus.setText(data.getString("status"));
                    } else if (code.equals("400")) {
                        // For 400, "data" is read as a string (the server's explanation), not as
                        // the object a 200 answer carries.
                        TampilToast(obj.getString("data"));
                    } else if (code.equals("500")) {
                        TampilToast("Internal Server Error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TampilToast("Gagal, Silahkan Ulangi Lagi");
                }
                // This runs after the catch too, so the dialog can't outlive the request.
                loading.cancel();
            }
        }
        new getPosisi().execute();
    }

    void TampilToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }
}
