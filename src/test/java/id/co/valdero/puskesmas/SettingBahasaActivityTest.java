/*
 * Tests the language screen: on first launch it stores the device id and then stores the chosen
 * language under the key "in" in "pilihbahasa" before opening home. With a language already
 * stored, it goes straight to home, unless it was opened with the "s" extra set to "set".
 */
package id.co.valdero.puskesmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Host;

public class SettingBahasaActivityTest extends UjiAplikasi {

    @Test
    public void pilihanDisimpanLaluBerandaDibuka() {
        SettingBahasaActivity bahasa = Robolectric.buildActivity(SettingBahasaActivity.class).setup().get();
        // The device id is saved in the "onesignal" preferences during setup, before any button is
        // pressed.
        assertEquals(Host.DEVICE_ID, prefs("onesignal").getString(ClassConfigPublic.IMEI_ID, null));

        klik(bahasa, R.id.btmadura);
        // The choice is stored as a code under the key "in", the same key the home screen helper
        // writes.
        assertEquals("md", prefs("pilihbahasa").getString("in", null));
        assertEquals(BerandaActivity.class.getName(), dibuka(bahasa));
        assertTrue(bahasa.isFinishing());
    }

    @Test
    public void bahasaTersimpanLangsungKeBerandaKecualiDariPengaturan() {
        prefs("pilihbahasa").edit().putString("in", "jv").commit();
        SettingBahasaActivity langsung = Robolectric.buildActivity(SettingBahasaActivity.class).setup().get();
        // With a stored language, no layout is shown, so its buttons are never found.
        assertNull(langsung.findViewById(R.id.btjawa));
        assertEquals(BerandaActivity.class.getName(), dibuka(langsung));
        assertTrue(langsung.isFinishing());

        // The "s" extra with value "set" marks an opening from settings, which keeps the screen up
        // even though a language is stored.
        Intent set = new Intent(app(), SettingBahasaActivity.class).putExtra("s", "set");
        SettingBahasaActivity pengaturan = Robolectric.buildActivity(SettingBahasaActivity.class, set).setup().get();
        assertFalse(pengaturan.isFinishing());
        klik(pengaturan, R.id.btindonesia);
        // Choosing again overwrites the stored code.
        assertEquals("in", prefs("pilihbahasa").getString("in", null));
    }
}
