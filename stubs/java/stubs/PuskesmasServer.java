/*
 * Each POST to the api path has its form body decoded into a map and is answered by jawab, chosen
 * by the path segment after /antrian/public/api/ and run under the server's lock; a name it does
 * not know, or a JSONException, gives 404 with "{}", and each other answer is a JSON object
 * carrying a "code" string. Patients, tickets and login tokens are shared state: login can add a
 * patient, insertAntrian adds a ticket, and verify marks one checked in, until muat reloads the
 * seed and clears the tokens. daftar hands out fresh copies of the seed lists, so edits such as
 * dropping "isi" never reach the data. gambar answers only names found in the matching seed list,
 * with a 64 by 64 PNG of one colour per folder.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the health centre's web API, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the app's form POSTs to /antrian/public/api/&lt;name&gt; and serves plain
 * placeholder pictures under /antrian/public/img/. Its data lives in memory, seeded from
 * stub-data.json (ticket days counted from today); every answer is computed from that data and
 * from earlier calls.
 */
public class PuskesmasServer {
    static final String MENUNGGU = "Menunggu";
    static final String CHECK_IN = "Sudah Check In";
    private static final String[] PROFIL = {"kd_rekam", "namaPasien", "nik", "namaKK", "pekerjaan", "tglLahir", "noKJN",
            "jenisKelamin", "alamat", "provinsi", "kabupaten", "kecamatan", "keluharan", "pendidikan", "noTlp", "alergiObat"};

    private final HttpServer server;
    final int port;
    boolean berhenti;
    private JSONObject data;
    private List<JSONObject> pasiens;
    private List<JSONObject> antrians;
    private Map<String, String> tokens;

    public PuskesmasServer(int port) throws IOException {
        muat();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/antrian/public/api/", this::api);
        server.createContext("/antrian/public/img/", this::gambar);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }


    /** Stops answering, as when the centre can't be reached. */
    public void berhenti() {
        server.stop(0);
        berhenti = true;
    }

    /** (Re)loads the seed data, dropping what earlier calls changed. */
    public synchronized void muat() throws IOException {
        try (InputStream in = PuskesmasServer.class.getResourceAsStream("/stub-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            pasiens = daftar("pasiens");
            antrians = daftar("antrians");
            for (JSONObject antrian : antrians) {
                antrian.put("tanggal", LocalDate.now().plusDays(antrian.getInt("hari")).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        tokens = new HashMap<>();
    }

    /** Today's tickets that are checked in (true) or still waiting (false). */
    public synchronized int hariIni(boolean checkIn) {
        int n = 0;
        for (JSONObject antrian : antrians) {
            if (antrian.optString("tanggal").equals(LocalDate.now().toString())
                    && antrian.optString("status").equals(CHECK_IN) == checkIn) {
                n++;
            }
        }
        return n;
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String name = exchange.getRequestURI().getPath().substring("/antrian/public/api/".length());
        JSONObject answer;
        try {
            synchronized (this) {
                answer = jawab(name, p);
            }
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            kirim(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            kirim(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject jawab(String name, Map<String, String> p) throws JSONException {
        String nik = p.getOrDefault("nik", "");
        switch (name) {
            case "login":
                return login(nik, p.getOrDefault("no_telp", ""), p.getOrDefault("tgl_lahir", ""));
            case "getInfoAntrian":
                return kode("200").put("data", new JSONObject().put("saatIni", hariIni(true)).put("sisaAntrian", hariIni(false)));
            case "getPoliforDay":
                return poliforDay(tanggal(p.get("tanggal")), p.getOrDefault("umur", ""));
            case "insertAntrian":
                return insertAntrian(tanggal(p.get("tanggal")), nik, cari(daftar("polis"), "id_poli", p.get("poli")), p);
            case "insertSaran":
                if (!tokens.containsKey(p.getOrDefault("token", ""))) {
                    return kode("500").put("pesan_error", "Sesi tidak dikenal, silahkan masuk lagi");
                }
                if (p.getOrDefault("judul", "").isEmpty() || p.getOrDefault("saran", "").isEmpty()) {
                    return kode("400").put("pesan", "Judul dan saran harus diisi");
                }
                return kode("200").put("pesan", "Terima kasih, saran \"" + p.get("judul") + "\" sudah kami terima");
            case "getProfil":
                JSONObject pasien = cari(pasiens, "nik", nik);
                if (pasien == null) {
                    return kode("400").put("data", "NIK tidak terdaftar");
                }
                JSONObject profil = new JSONObject();
                for (String field : PROFIL) {
                    profil.put(field, pasien.getString(field));
                }
                return kode("200").put("data", new JSONObject().put("profil", profil));
            case "getInfoPenyakit":
                return kode("200").put("data", new JSONObject().put("infoPenyakits", data.getJSONArray("infoPenyakits")));
            case "getDokter":
                return kode("200").put("data", new JSONObject().put("dokters", data.getJSONArray("dokters")));
            case "getPolaHidup":
                JSONArray polaHidups = new JSONArray();
                for (JSONObject pola : daftar("polaHidups")) {
                    pola.remove("isi");
                    polaHidups.put(pola);
                }
                return kode("200").put("data", new JSONObject().put("polaHidups", polaHidups));
            case "getDetailPolaHidup":
                JSONObject pola = cari(daftar("polaHidups"), "id_pola_hidup", p.get("id_pola_hidup"));
                return pola == null ? kode("400").put("data", "Tidak ditemukan")
                        : kode("200").put("data", new JSONObject().put("polaHidup", pola));
            case "getPosisi":
                return posisi(nik);
            case "verifyAntrian":
                return verify(p.getOrDefault("kode", ""), p.getOrDefault("imei", ""));
            case "infoSelected":
                JSONObject info = cari(daftar("informasi"), "idInfo", p.get("idInfo"));
                return info == null ? kode("400").put("data", "Informasi tidak ditemukan")
                        : kode("200").put("data", new JSONObject().put("gambar", info.get("gambar")).put("informasi", info.get("informasi")));
            default:
                return null;
        }
    }

    private JSONObject login(String nik, String noTelp, String tglLahir) throws JSONException {
        if (!nik.matches("\\d{16}")) {
            return kode("500").put("data", "NIK harus 16 digit");
        }
        JSONObject pasien = cari(pasiens, "nik", nik);
        if (pasien != null) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, nik);
            return kode("200").put("id_login", pasien.get("id_login")).put("nik", nik).put("no_tlp", pasien.get("noTlp")).put("token", token);
        }
        LocalDate lahir = null;
        try {
            lahir = LocalDate.parse(tglLahir, DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        } catch (DateTimeParseException e) {
            // not a registration: the NIK is just unknown
        }
        if (noTelp.isEmpty() || lahir == null) {
            return kode("400").put("data", "NIK " + nik + " belum terdaftar");
        }
        pasien = new JSONObject();
        for (String field : PROFIL) {
            pasien.put(field, "-");
        }
        pasien.put("id_login", String.valueOf(pasiens.size() + 1)).put("nik", nik).put("noTlp", noTelp).put("tglLahir", lahir.toString());
        pasiens.add(pasien);
        return kode("400").put("id_login", pasien.get("id_login")).put("nik", nik).put("no_tlp", noTelp).put("data", "Pasien baru terdaftar");
    }

    private JSONObject poliforDay(LocalDate tanggal, String umurText) throws JSONException {
        if (tanggal == null) {
            return kode("400").put("data", "Tanggal tidak sesuai");
        }
        int umur;
        try {
            umur = Integer.parseInt(umurText);
        } catch (NumberFormatException e) {
            umur = 0;
        }
        JSONArray polis = new JSONArray();
        for (JSONObject poli : daftar("polis")) {
            if (buka(poli, tanggal) && umur >= poli.getInt("umur_min") && umur <= poli.getInt("umur_max")) {
                polis.put(new JSONObject().put("id_poli", poli.get("id_poli")).put("nama_poli", poli.get("nama_poli")));
            }
        }
        return kode("200").put("data", new JSONObject().put("polis", polis));
    }

    private JSONObject insertAntrian(LocalDate tanggal, String nik, JSONObject poli, Map<String, String> p) throws JSONException {
        if (tanggal == null || tanggal.isBefore(LocalDate.now())) {
            return kode("400").put("pesan", "Tanggal sudah lewat");
        }
        if (poli == null || !buka(poli, tanggal)) {
            return kode("400").put("pesan", "Poli tidak buka pada tanggal tersebut");
        }
        int nomor = 1;
        for (JSONObject antrian : antrians) {
            if (antrian.getString("tanggal").equals(tanggal.toString())) {
                if (antrian.getString("nik").equals(nik)) {
                    return kode("400").put("pesan", "NIK sudah mengambil antrian pada tanggal tersebut");
                }
                if (antrian.getString("id_poli").equals(poli.getString("id_poli"))) {
                    nomor++;
                }
            }
        }
        antrians.add(new JSONObject().put("tanggal", tanggal.toString()).put("nik", nik).put("id_poli", poli.get("id_poli"))
                .put("imei", p.getOrDefault("imei", "")).put("keluhan", p.getOrDefault("keluhan", ""))
                .put("no_antrian", String.valueOf(nomor)).put("status", MENUNGGU));
        return kode("200").put("no_antrian", String.valueOf(nomor));
    }

    private JSONObject posisi(String nik) throws JSONException {
        JSONObject next = null;
        for (JSONObject antrian : antrians) {
            String tanggal = antrian.getString("tanggal");
            if (antrian.getString("nik").equals(nik) && tanggal.compareTo(LocalDate.now().toString()) >= 0
                    && (next == null || tanggal.compareTo(next.getString("tanggal")) < 0)) {
                next = antrian;
            }
        }
        if (next == null) {
            return kode("400").put("data", "Tidak ada antrian untuk NIK " + nik);
        }
        return kode("200").put("data", new JSONObject().put("no_antrian", next.get("no_antrian"))
                .put("nama_poli", cari(daftar("polis"), "id_poli", next.getString("id_poli")).get("nama_poli"))
                .put("tanggal", next.get("tanggal")).put("status", next.get("status")));
    }

    private JSONObject verify(String kode, String imei) throws JSONException {
        if (!kode.equals(data.getString("kode"))) {
            return kode("400").put("pesan", "Kode QR bukan milik puskesmas ini");
        }
        for (JSONObject antrian : antrians) {
            if (!imei.isEmpty() && antrian.getString("imei").equals(imei) && antrian.getString("tanggal").equals(LocalDate.now().toString())) {
                antrian.put("status", CHECK_IN);
                return kode("200").put("pesan", "Check in berhasil, nomor antrian " + antrian.get("no_antrian"));
            }
        }
        return kode("400").put("pesan", "Tidak ada antrian hari ini untuk perangkat ini");
    }

    private void gambar(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/antrian/public/img/".length()).split("/", 2);
        Map<String, Object[]> folders = Map.of("dokters", new Object[]{"dokters", "foto", Color.BLUE},
                "PolaHidupSehat", new Object[]{"polaHidups", "gambar", Color.GREEN}, "informasi", new Object[]{"informasi", "gambar", Color.ORANGE});
        Object[] folder = folders.get(path[0]);
        boolean known;
        synchronized (this) {
            try {
                known = folder != null && path.length == 2 && cari(daftar((String) folder[0]), (String) folder[1], path[1]) != null;
            } catch (JSONException e) {
                known = false;
            }
        }
        if (!known) {
            kirim(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, ((Color) folder[2]).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        kirim(exchange, 200, "image/png", png.toByteArray());
    }

    private static void kirim(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject cari(List<JSONObject> items, String key, String value) {
        for (JSONObject item : items) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static boolean buka(JSONObject poli, LocalDate tanggal) throws JSONException {
        JSONArray hari = poli.getJSONArray("hari");
        for (int i = 0; i < hari.length(); i++) {
            if (hari.getInt(i) == tanggal.getDayOfWeek().getValue()) {
                return true;
            }
        }
        return false;
    }

    private static LocalDate tanggal(String text) {
        try {
            return LocalDate.parse(text == null ? "" : text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A copy of the seed list of that name. */
    private List<JSONObject> daftar(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new JSONObject(array.getJSONObject(i).toString()));
        }
        return list;
    }

    private static JSONObject kode(String code) throws JSONException {
        return new JSONObject().put("code", code);
    }
}
