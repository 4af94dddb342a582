/*
 * Shows one item of information as a modal dialog. The image named by the "gambar" extra is loaded
 * from the information image folder, and the "informasi" extra is rendered as HTML below it.
 * Closing the dialog opens SettingBahasaActivity and finishes this one.
 */
package id.co.valdero.puskesmas;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class InfoActivity extends AppCompatActivity {

    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = "";
        String strInformasi = "";
        Intent intent = getIntent();
        if(intent != null){
            // The extra holds only a file name, which is appended to URL_GAMBAR_INFORMASI, so its
            // spaces must be encoded.
            url = intent.getStringExtra("gambar");
            strInformasi = intent.getStringExtra("informasi");
            //replace spaces with %20
            url = url.replace(" ", "%20");
        }


        View mView = getLayoutInflater().inflate(R.layout.activity_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setView(mView);
        // Back presses and outside taps do not close the dialog, so the close button is the only
        // way out.
        builder.setCancelable(false);

        ImageButton btnClose = mView.findViewById(R.id.ibclose);
        ImageView imView = mView.findViewById(R.id.imview);
        TextView tvInformasi = mView.findViewById(R.id.tvcontent);

        //photo from url
        Picasso.get().load(ClassConfigPublic.URL_GAMBAR_INFORMASI + url).
                into(imView);

        tvInformasi.setText(Html.fromHtml(strInformasi));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(InfoActivity.this, SettingBahasaActivity.class));
                finish();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity, for example on
        // rotation.
        dialog.dismiss();
        super.onDestroy();
    }
}
