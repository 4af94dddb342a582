package id.co.valdero.puskesmas.fargmentActivity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import id.co.valdero.puskesmas.ClassConfigPublic;
import id.co.valdero.puskesmas.R;
import id.co.valdero.puskesmas.RequestHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doctor profiles: posts getDokter and shows a row per doctor with photo, name, poli and the hours
 * of practice.
 */
public class ProfilDokterFragment extends Fragment {
    View v;
    LinearLayout llItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_profil_dokter, container, false);
        Picasso.get().load(R.drawable.bg_image_puskesmas).into((ImageView) v.findViewById(R.id.imparallax));
        llItems = v.findViewById(R.id.llitems);
        getDokter();
        return v;
    }

    public void getDokter() {
        class getDokter extends AsyncTask<Void, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(getActivity(), "Loading...", "Please Wait...", false, false);
            }

            @Override
            protected String doInBackground(Void... voids) {
                return new RequestHandler().sendPostRequest(ClassConfigPublic.URL_Get_Dokter, new HashMap<String, String>());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("getdokter", s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    String hasil = jobj.getString("code");
                    if (hasil.equals("200")) {
                        JSONArray dokters = jobj.getJSONObject("data").getJSONArray("dokters");
                        for (int i = 0; i < dokters.length(); i++) {
                            JSONObject dokter = dokters.getJSONObject(i);
                            View row = getLayoutInflater().inflate(R.layout.item_dokter, llItems, false);
                            Picasso.get().load(ClassConfigPublic.URL_PHOTO + dokter.getString("foto")).into((ImageView) row.findViewById(R.id.ivfoto));
                            ((TextView) row.findViewById(R.id.tvnama)).setText(dokter.getString("nama_dokter"));
                            ((TextView) row.findViewById(R.id.tvpoli)).setText(dokter.getString("nama_poli"));
                            ((TextView) row.findViewById(R.id.tvjam)).setText(ClassConfigPublic.formatJam(dokter.getString("jam_mulai"))
                                    + " - " + ClassConfigPublic.formatJam(dokter.getString("jam_selesai")));
                            llItems.addView(row);
                        }
                    } else if (hasil.equals("400")) {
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
        new getDokter().execute();
    }

    void TampilToast(String pesan) {
        Toast toast = Toast.makeText(getActivity(), pesan, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastContentView = (LinearLayout) toast.getView();
        TextView toastMessage = (TextView) toastContentView.getChildAt(0);
        toastMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.show();
    }
}
