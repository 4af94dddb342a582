/*
 * onCreateView loads the header picture, keeps the row container and starts getDokter. AmbilData
 * posts the request and, on a 200 answer, calls tampil on the UI thread, which appends one filled
 * row per doctor. Progress and failure toasts are left to AmbilData.
 */
package id.co.valdero.puskesmas.fargmentActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import id.co.valdero.puskesmas.ClassConfigPublic;
import id.co.valdero.puskesmas.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doctor profiles: posts getDokter and shows a row per doctor with photo, name, poli and the hours
 * of practice.
 */
public class ProfilDokterFragment extends Fragment {
    /**
     * This is bound in onCreateView before the request starts; tampil adds the rows to it.
     */
    LinearLayout llItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profil_dokter, container, false);
        Picasso.get().load(R.drawable.bg_image_puskesmas).into((ImageView) v.findViewById(R.id.imparallax));
        llItems = v.findViewById(R.id.llitems);
        // Each new view fetches the list again.
        getDokter();
        return v;
    }

    public void getDokter() {
        // Empty params ask for the whole list.
        new AmbilData(this, ClassConfigPublic.URL_Get_Dokter, new HashMap<String, String>()) {
            @Override
            void tampil(JSONObject data) throws JSONException {
                // A missing "dokters" array, or a missing key in any entry, throws and ends in
                // AmbilData's retry toast. Rows added before that point stay.
                JSONArray dokters = data.getJSONArray("dokters");
                for (int i = 0; i < dokters.length(); i++) {
                    JSONObject dokter = dokters.getJSONObject(i);
                    // The row is inflated with llItems for its layout parameters but attached only
                    // by addView once it is filled.
                    View row = getLayoutInflater().inflate(R.layout.item_dokter, llItems, false);
                    // The photo URL is the base plus the server's file name. The hours are cut by
                    // formatJam, so "08:00:00" shows as "08:00".
                    Picasso.get().load(ClassConfigPublic.URL_PHOTO + dokter.getString("foto")).into((ImageView) row.findViewById(R.id.ivfoto));
                    ((TextView) row.findViewById(R.id.tvnama)).setText(dokter.getString("nama_dokter"));
                    ((TextView) row.findViewById(R.id.tvpoli)).setText(dokter.getString("nama_poli"));
                    ((TextView) row.findViewById(R.id.tvjam)).setText(ClassConfigPublic.formatJam(dokter.getString("jam_mulai"))
                            + " - " + ClassConfigPublic.formatJam(dokter.getString("jam_selesai")));
                    llItems.addView(row);
                }
            }
        }.execute();
    }
}
