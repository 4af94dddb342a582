/*
 * onCreateView loads the header picture, keeps the row container and starts getPolaHidup. Its
 * AmbilData subclass builds one row per topic when the 200 answer arrives. Each row's click starts
 * a second AmbilData request for that topic, and its answer builds an AlertDialog from the
 * activity_info layout. Both requests share AmbilData's progress dialog and error toasts, and
 * every view change happens in tampil on the UI thread.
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import id.co.valdero.puskesmas.ClassConfigPublic;
import id.co.valdero.puskesmas.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Healthy living: posts getPolaHidup and shows a row per topic with its picture and title. Tapping
 * a topic posts getDetailPolaHidup and shows its title, picture and text.
 */
public class PolaHidupSehatFragment extends Fragment {
    /**
     * This is set in onCreateView before the list request starts, so tampil can append rows to it.
     */
    LinearLayout llItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pola_hidup_sehat, container, false);
        Picasso.get().load(R.drawable.bg_image_puskesmas).into((ImageView) v.findViewById(R.id.imparallax));
        llItems = v.findViewById(R.id.llitems);
        // This is called on each view creation, so the list is fetched again into the new
        // container whenever the view is rebuilt.
        getPolaHidup();
        return v;
    }

    public void getPolaHidup() {
        // No form fields are sent; the request has an empty body.
        new AmbilData(this, ClassConfigPublic.URL_Get_Pola_Hidup, new HashMap<String, String>()) {
            @Override
            void tampil(JSONObject data) throws JSONException {
                JSONArray polaHidups = data.getJSONArray("polaHidups");
                for (int i = 0; i < polaHidups.length(); i++) {
                    // The entry is final so the row's click listener can read this topic's id
                    // later.
                    final JSONObject pola = polaHidups.getJSONObject(i);
                    // The row is inflated against llItems for its layout parameters but not
                    // attached yet. addView attaches it once it is filled.
                    View row = getLayoutInflater().inflate(R.layout.item_pola_hidup, llItems, false);
                    // The picture URL is the ClassConfigPublic base with the server's file name
                    // appended.
                    Picasso.get().load(ClassConfigPublic.URL_GAMBAR + pola.getString("gambar")).into((ImageView) row.findViewById(R.id.ivfoto));
                    ((TextView) row.findViewById(R.id.tvnama)).setText(pola.getString("judul"));
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // optString yields an empty string when the topic has no id, so the
                            // detail request still goes out, with an empty id_pola_hidup, instead
                            // of throwing.
                            getDetailPolaHidup(pola.optString("id_pola_hidup"));
                        }
                    });
                    llItems.addView(row);
                }
            }
        }.execute();
    }

    public void getDetailPolaHidup(String idPolaHidup) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_pola_hidup", idPolaHidup);
        new AmbilData(this, ClassConfigPublic.URL_Get_Detail_Pola_Hidup, params) {
            @Override
            void tampil(JSONObject data) throws JSONException {
                // A missing "polaHidup" object or key throws, and no dialog appears, only
                // AmbilData's retry toast.
                JSONObject pola = data.getJSONObject("polaHidup");
                // The layout is inflated without a parent because setView makes the dialog its
                // parent.
                View detail = getLayoutInflater().inflate(R.layout.activity_info, null);
                Picasso.get().load(ClassConfigPublic.URL_GAMBAR + pola.getString("gambar")).into((ImageView) detail.findViewById(R.id.imview));
                ((TextView) detail.findViewById(R.id.tvcontent)).setText(pola.getString("isi"));
                // The dialog is final so the close button's listener below can dismiss this very
                // dialog.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(pola.getString("judul")).setView(detail).create();
                detail.findViewById(R.id.ibclose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }.execute();
    }
}
