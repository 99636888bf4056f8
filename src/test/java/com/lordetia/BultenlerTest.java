/*
 * Tests the Bultenler screen under Robolectric against a loopback HTTP server that is started
 * before each test and stopped after it. The server answers each path with the body stored in
 * cevaplar and a 200, answers any other path with a 404, and logs every request URI, query
 * included, in istekler. The bulten.sunucu property sends the app's requests to this server. Each
 * test opens the screen through ac, taps views by id name through Baslat, waits for the task that
 * the tap started, and then checks the bound rows, labels, toasts and button colours against what
 * was served.
 */
package com.lordetia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** One test per job of the app, against a loopback server that bulten.sunucu points at. */
@RunWith(RobolectricTestRunner.class)
public class BultenlerTest {
    private HttpServer sunucu;
    /**
     * Maps a request path (no query) to a response body. Tests can change it between taps because
     * the handler reads it on each request.
     */
    private final Map<String, String> cevaplar = new ConcurrentHashMap<>();
    private final List<String> istekler = new CopyOnWriteArrayList<>();

    @Before
    public void sunucuyuBaslat() throws IOException {
        // Port 0 lets the system pick a free port, so tests never collide on a fixed one; backlog
        // 0 means the default.
        sunucu = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sunucu.createContext("/", h -> {
            istekler.add(h.getRequestURI().toString());
            String govde = cevaplar.get(h.getRequestURI().getPath());
            byte[] bayt = govde == null ? "yok".getBytes(UTF_8) : govde.getBytes(UTF_8);
            h.sendResponseHeaders(govde == null ? 404 : 200, bayt.length);
            try (OutputStream out = h.getResponseBody()) {
                out.write(bayt);
            }
        });
        sunucu.start();
        // HttpHandler reads this property on every call, so all app requests go to this server. It
        // is cleared in sunucuyuDurdur so that it does not leak into other tests.
        System.setProperty("bulten.sunucu", "http://127.0.0.1:" + sunucu.getAddress().getPort());
        // The screen loads this endpoint when it opens, so every test that calls ac needs a body
        // for it.
        cevaplar.put("/BultenSalon.ashx", bulten(satir("BUĞDAY", "34000"), satir("TARIMSAL", "2500")));
    }

    @After
    public void sunucuyuDurdur() {
        sunucu.stop(0);
        System.clearProperty("bulten.sunucu");
    }

    @Test
    public void ilkYukleme() {
        Bultenler ekran = ac();
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("d.M.yyyy")), metin(ekran, R.id.TVDate));
        // Miktar is expected to be shown divided by 1000 ("34000" gives "34.0", "2500" gives
        // "2.5"). TVTotalMiktar shows the TARIMSAL row's raw "2500".
        assertEquals(List.of(gorunen("BUĞDAY", "34.0"), gorunen("TARIMSAL", "2.5")), Baslat.satirlar(ekran));
        assertEquals("2500", metin(ekran, R.id.TVTotalMiktar));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gunlukBulten() {
        butonBulteni(R.id.BtnGunluk, "/BultenGunlukAnlik.ashx", R.id.BtnAylik, "/BultenAylik.ashx");
    }

    @Test
    public void aylikBulten() {
        butonBulteni(R.id.BtnAylik, "/BultenAylik.ashx", R.id.BtnGunluk, "/BultenGunlukAnlik.ashx");
    }

    @Test
    public void secilenTarihinBulteni() {
        // An empty daily bulletin, so the first tap shows no rows and only the picked date's rows
        // are checked.
        cevaplar.put("/BultenGunlukAnlik.ashx", bulten());
        cevaplar.put("/BultenGunluk.ashx", bulten(satir("DANA", "3"), satir("TARIMSAL", "42000")));
        Bultenler ekran = ac();
        Baslat.dokun(ekran, "BtnGunluk");
        Baslat.dokun(ekran, "ivDate:5.3.2026");
        assertEquals("5.3.2026", metin(ekran, R.id.TVDate));
        // The picked date travels as the TARIH query in d.M.yyyy form, unpadded.
        assertTrue(istekler.contains("/BultenGunluk.ashx?TARIH=5.3.2026"));
        assertEquals(List.of(gorunen("DANA", "0.003"), gorunen("TARIMSAL", "42.0")), Baslat.satirlar(ekran));
        assertEquals("42000", metin(ekran, R.id.TVTotalMiktar));
        // After a date is picked, both buttons are expected back in the unselected colours: a
        // colorPrimary background with change_button_color text.
        renkler(ekran, R.id.BtnGunluk, R.color.colorPrimary, R.color.change_button_color);
        renkler(ekran, R.id.BtnAylik, R.color.colorPrimary, R.color.change_button_color);
        // A date with no TARIMSAL row shows its own total of 0, and the earlier rows stay until it ends.
        cevaplar.put("/BultenGunluk.ashx", bulten(satir("DANA", "4")));
        assertEquals(List.of(gorunen("DANA", "0.003"), gorunen("TARIMSAL", "42.0")),
                bitmedenSatirlar(ekran, "ivDate:6.3.2026"));
        assertEquals(List.of(gorunen("DANA", "0.004")), Baslat.satirlar(ekran));
        assertEquals("0", metin(ekran, R.id.TVTotalMiktar));
    }

    @Test
    public void sunucuYokkenUyariVeBosListe() {
        Bultenler ekran = ac();
        // With the server stopped, HttpHandler returns null. The button path and the date path are
        // each expected to show their own toast and an empty list.
        sunucu.stop(0);
        Baslat.dokun(ekran, "BtnGunluk");
        assertEquals("Sunucudan JSON verileri alinamadi. Hata kontrol icin LogCat'e bak!",
                ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), Baslat.satirlar(ekran));
        Baslat.dokun(ekran, "ivDate:5.3.2026");
        assertEquals("İnternet Bağlantınızı Kontrol Ediniz!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), Baslat.satirlar(ekran));
    }

    @Test
    public void bozukJsonUyariVeOncekiSatirlar() {
        // The second row has only UrunAdi, so reading its other fields fails. The test expects an
        // error toast, with the BUĞDAY row read before it still shown.
        cevaplar.put("/BultenSalon.ashx", "{\"Bulten\":[" + satir("BUĞDAY", "34000") + ",{\"UrunAdi\":\"ARPA\"}]}");
        Bultenler ekran = ac();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("JSON parsing error: "));
        assertEquals(List.of(gorunen("BUĞDAY", "34.0")), Baslat.satirlar(ekran));
    }

    private static Bultenler ac() {
        // setup() runs create, start and resume; bekle then waits for the first load to finish.
        Bultenler ekran = Robolectric.buildActivity(Bultenler.class).setup().get();
        Baslat.bekle();
        return ekran;
    }

    /**
     * Taps the other button, then this one: its endpoint's rows, the total from zero and the picked
     * colours. A second tap keeps the shown rows until its task ends.
     */
    private void butonBulteni(int buton, String yol, int diger, String digerYol) {
        cevaplar.put(yol, bulten(satir("NOHUT", "8000"), satir("TARIMSAL", "8000")));
        cevaplar.put(digerYol, bulten(satir("TARIMSAL", "5000")));
        Bultenler ekran = ac();
        // Baslat.bas looks ids up by entry name, so the name is taken from the resource id.
        String ad = ekran.getResources().getResourceEntryName(buton);
        // Tapping the other button first gives this button a state to change from, so the colour
        // check proves that the tap picked it.
        Baslat.dokun(ekran, ekran.getResources().getResourceEntryName(diger));
        Baslat.dokun(ekran, ad);
        List<String> satirlar = List.of(gorunen("NOHUT", "8.0"), gorunen("TARIMSAL", "8.0"));
        assertEquals(satirlar, Baslat.satirlar(ekran));
        assertEquals("8000", metin(ekran, R.id.TVTotalMiktar));
        renkler(ekran, buton, R.color.change_button_color, R.color.colorPrimary);
        renkler(ekran, diger, R.color.colorPrimary, R.color.change_button_color);
        // A different body for the repeat tap, so the rows seen while the task runs can only be
        // the old ones.
        cevaplar.put(yol, bulten(satir("TARIMSAL", "9000")));
        assertEquals(satirlar, bitmedenSatirlar(ekran, ad));
        assertEquals(List.of(gorunen("TARIMSAL", "9.0")), Baslat.satirlar(ekran));
    }

    /** Taps, runs the started task's background part, and returns the rows shown before the task ends. */
    private static List<String> bitmedenSatirlar(Bultenler ekran, String dokunus) {
        // Collects the AsyncTask's background runnable instead of running it, so the test decides
        // when it runs.
        List<Runnable> isler = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(isler::add);
        Baslat.bas(ekran, dokunus);
        // Runs the tap's main-thread work, including submitting the task to the collecting
        // executor.
        shadowOf(Looper.getMainLooper()).idle();
        // Null restores Robolectric's own executor for later tasks.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the background part on the test thread. If the tap started no task, get(0) throws.
        // The result is delivered through the paused main looper, so the rows read next are still
        // the old ones until bekle idles it.
        isler.get(0).run();
        List<String> satirlar = Baslat.satirlar(ekran);
        Baslat.bekle();
        return satirlar;
    }

    private static String bulten(String... satirlar) {
        // With no rows this gives {"Bulten":[]}.
        return "{\"Bulten\":[" + String.join(",", satirlar) + "]}";
    }

    private static String satir(String urunAdi, String miktar) {
        // Only UrunAdi and Miktar vary; the other fields are fixed and match gorunen.
        return "{\"id\":\"1\",\"UrunAdi\":\"" + urunAdi + "\",\"MinFiyat\":\"12.10\",\"MaxFiyat\":\"12.30\","
                + "\"OrtFiyat\":\"12.18\",\"Miktar\":\"" + miktar + "\",\"IslTut\":\"414200.00\","
                + "\"Satis\":\"2\",\"Birimi\":\"KG\",\"MuamAd\":\"SALON\"}";
    }

    private static String gorunen(String urunAdi, String miktar) {
        // Columns follow the order of Baslat.SUTUNLAR. Here miktar is the expected display text,
        // not the value sent.
        return urunAdi + " | 12.10 | 12.30 | 12.18 | " + miktar + " | 2 | KG | SALON";
    }

    private static String metin(Bultenler ekran, int id) {
        return ((TextView) ekran.findViewById(id)).getText().toString();
    }

    private static void renkler(Bultenler ekran, int id, int zemin, int yazi) {
        Button buton = ekran.findViewById(id);
        // Expects a ColorDrawable background; any other drawable throws ClassCastException.
        assertEquals(ekran.getColor(zemin), ((ColorDrawable) buton.getBackground()).getColor());
        assertEquals(ekran.getColor(yazi), buton.getCurrentTextColor());
    }
}
