/*
 * Holds the app's shared constants: SharedPreferences file and key names, the local SQLite
 * database name with its table create and clear statements, and the server endpoint URLs. It also
 * has two helpers that reshape date and time strings for display. Every endpoint URL is built once
 * by string concatenation, when the class is first loaded.
 */
package id.co.valdero.puskesmas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassConfigPublic {
    // Bahasa default
    public static final String BAHASA = "in";
    public static final String SHAREDPREF_BAHASA = "pilihbahasa";

    // database
    public static final String DBName = "puskesmasDB";
    /**
     * IF NOT EXISTS lets this run on every start without failing once the table exists; every
     * column is VARCHAR, so dates, ids and queue numbers are kept as text.
     */
    public static final String Query_CreateTable = "CREATE TABLE IF NOT EXISTS datapasien (nama_keluhan VARCHAR, tanggal VARCHAR, id_poli VARCHAR, nama_poli VARCHAR, nik VARCHAR, tgl_klik VARCHAR, no_antrian VARCHAR);";
    /**
     * Removes all rows but keeps the table, so later inserts need no re-create.
     */
    public static final String Query_DeleteTable = "DELETE FROM datapasien";
    public static final String Query_CreateTable_verivikasi = "CREATE TABLE IF NOT EXISTS dataverifikasi (id_login VARCHAR, nik VARCHAR, notlp VARCHAR);";
    public static final String Query_DeleteTable_verivikasi = "DELETE FROM dataverifikasi";

    // Untuk Sharedpreferences
    public static final String SHAREDPREF_TOKEN_SERVER = "nameshared";
    public static final String TOKEN_SERVER = "token";

    // The server's address: the system property "puskesmas.server" points the app at another one.
    private static final String SERVER = System.getProperty("puskesmas.server", "https://203.0.113.10");
    /**
     * Although these fields are not final, changing URL_MAIN later does not update the endpoint
     * constants below, which copied its value when the class initialized.
     */
    private static String URL_MAIN = SERVER + "/antrian/public/api/";
    /**
     * The image base URLs are prefixes that callers complete with a file name, as InfoActivity
     * does with URL_GAMBAR_INFORMASI.
     */
    public static String URL_PHOTO = SERVER + "/antrian/public/img/dokters/";
    public static String URL_GAMBAR = SERVER + "/antrian/public/img/PolaHidupSehat/";
    public static String URL_GAMBAR_INFORMASI = SERVER + "/antrian/public/img/informasi/";
    public static final String URL_Login = URL_MAIN + "login";
    public static final String URL_Cek_Verifikasi = URL_MAIN + "cekVerifikasi";
    public static final String URL_Get_Poli = URL_MAIN + "getPoliforDay";
    public static final String URL_Get_Dokter = URL_MAIN + "getDokter";
    public static final String URL_Get_Info_Penyakit = URL_MAIN + "getInfoPenyakit";
    public static final String URL_Get_Info_Antrian = URL_MAIN + "getInfoAntrian";
    public static final String URL_Cek_Device = URL_MAIN + "cekDevice";
    public static final String URL_Send_Player_ID = URL_MAIN + "sendPlayerID";
    public static final String URL_Insert_Antrian = URL_MAIN + "insertAntrian";
    public static final String URL_Send_Saran = URL_MAIN + "insertSaran";
    public static final String URL_Get_Profil = URL_MAIN + "getProfil";
    public static final String URL_Get_Pola_Hidup = URL_MAIN + "getPolaHidup";
    public static final String URL_Get_Detail_Pola_Hidup = URL_MAIN + "getDetailPolaHidup";
    public static final String URL_Get_Rekam_Medis = URL_MAIN + "getRekamMedis";
    public static final String URL_verify_Antrian = URL_MAIN + "verifyAntrian";
    public static final String URL_Get_Info_Urut = URL_MAIN + "getInfoUrut";
    public static final String URL_Get_Keluhan = URL_MAIN + "getKeluhan";
    public static final String URL_Get_List_Info = URL_MAIN + "getListInfo";
    public static final String URL_Get_Info_Selected = URL_MAIN + "infoSelected";
    public static final String URL_Change_Phone = URL_MAIN + "changePhone";
    public static final String URL_Resend_Code = URL_MAIN + "resendCode";
    public static final String URL_Get_Information = URL_MAIN + "information";
    public static final String URL_Get_Posisi = URL_MAIN + "getPosisi";

    public static final String PLAYER_ID = "playerid";
    public static final String IMEI_ID = "imeiid";

    public static final String SHAREDPREF_ONE_SIGNAL = "onesignal";

    /**
     * Turns a year-month-day string into day, month and year separated by spaces; if parsing
     * fails, the input is returned unchanged. A new formatter is created on each call, so no
     * SimpleDateFormat instance is shared between threads.
     */
    public static String formatDate(String tanggal){
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
        Date newDate = null;
        try{
            // parse reads from the start of the string and may ignore trailing text, and in the
            // default lenient mode out-of-range fields roll over instead of throwing.
            newDate = spf.parse(tanggal);
        }catch (ParseException e){
            e.printStackTrace();
            return tanggal;
        }
        spf = new SimpleDateFormat("dd MM yyyy");
        return spf.format(newDate);
    }

    /**
     * Drops the seconds from an hour:minute:second string, e.g. "14:30:45" becomes "14:30"; input
     * that cannot be parsed is returned as given.
     */
    public static String formatJam(String hours){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(hours);
        } catch (ParseException e) {
            e.printStackTrace();
            return hours;
        }
        sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }
}
