package id.co.valdero.puskesmas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: the patient chooses Bahasa Indonesia, Jawa or Madura, stored as in, jv or md under key
 * "in" of the "pilihbahasa" preferences, and the home screen opens. With a language stored and no
 * "s" extra (the home screen's settings button sends "set") it goes straight on to the home screen.
 */
public class SettingBahasaActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This device's id, sent as "imei" with a booking and with a scan of the centre's code.
        SharedPreferences.Editor oneSignal = getSharedPreferences(ClassConfigPublic.SHAREDPREF_ONE_SIGNAL, Context.MODE_PRIVATE).edit();
        oneSignal.putString(ClassConfigPublic.IMEI_ID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        oneSignal.commit();

        String language = getSharedPreferences(ClassConfigPublic.SHAREDPREF_BAHASA, Context.MODE_PRIVATE).getString("in", null);
        if (language != null && getIntent().getStringExtra("s") == null) {
            bukaBeranda();
            return;
        }

        setContentView(R.layout.activity_setting_bahasa);
        findViewById(R.id.btindonesia).setOnClickListener(this);
        findViewById(R.id.btjawa).setOnClickListener(this);
        findViewById(R.id.btmadura).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String language = ClassConfigPublic.BAHASA;
        if (v.getId() == R.id.btjawa) {
            language = "jv";
        } else if (v.getId() == R.id.btmadura) {
            language = "md";
        }
        SharedPreferences.Editor editor = getSharedPreferences(ClassConfigPublic.SHAREDPREF_BAHASA, Context.MODE_PRIVATE).edit();
        editor.putString("in", language);
        editor.commit();
        bukaBeranda();
    }

    private void bukaBeranda() {
        startActivity(new Intent(this, BerandaActivity.class));
        finish();
    }
}
