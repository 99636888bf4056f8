/*
 * Stand-in for the exchange's bulletin server, which can't be had here: a small working
 * replacement that answers the endpoints the app calls, computed from a file of trades.
 *
 *   java stubs/BultenSunucu.java [port] [data file]     (defaults: 2026 and stubs/bulten.csv)
 *
 * It listens on loopback only and reads the data file on every request. Each product and
 * transaction type of the chosen trades gives one row; the agricultural trades together give
 * one more, named TARIMSAL.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class BultenSunucu {
    record Islem(LocalDate tarih, String urun, String birim, String islem, double fiyat, long miktar,
                 boolean tarimsal) {}

    interface Secim {
        List<Islem> sec(List<Islem> islemler, Map<String, String> sorgu);
    }

    static final DateTimeFormatter TARIH = DateTimeFormatter.ofPattern("d.M.yyyy");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2026;
        Path veri = Path.of(args.length > 1 ? args[1] : "stubs/bulten.csv");
        HttpServer sunucu = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sunucu.createContext("/BultenGunluk.ashx", h -> cevapla(h, veri, (islemler, sorgu) ->
                gun(islemler, LocalDate.parse(sorgu.get("TARIH"), TARIH))));
        sunucu.createContext("/BultenGunlukAnlik.ashx", h -> cevapla(h, veri, (islemler, sorgu) ->
                gun(islemler, sonGun(islemler))));
        sunucu.createContext("/BultenAylik.ashx", h -> cevapla(h, veri, (islemler, sorgu) -> {
            YearMonth ay = sorgu.containsKey("AY")
                    ? YearMonth.of(Integer.parseInt(sorgu.get("YIL")), Integer.parseInt(sorgu.get("AY")))
                    : YearMonth.from(sonGun(islemler));
            return islemler.stream().filter(i -> YearMonth.from(i.tarih()).equals(ay)).toList();
        }));
        sunucu.createContext("/BultenSalon.ashx", h -> cevapla(h, veri, (islemler, sorgu) ->
                gun(islemler, sonGun(islemler)).stream().filter(i -> i.islem().equals("SALON")).toList()));
        sunucu.start();
        System.out.println("Bülten sunucusu http://127.0.0.1:" + sunucu.getAddress().getPort()
                + " adresinde, veri: " + veri);
    }

    static List<Islem> gun(List<Islem> islemler, LocalDate gun) {
        return islemler.stream().filter(i -> i.tarih().equals(gun)).toList();
    }

    static LocalDate sonGun(List<Islem> islemler) {
        return islemler.stream().map(Islem::tarih).max(LocalDate::compareTo).orElse(LocalDate.MIN);
    }

    static void cevapla(HttpExchange h, Path veri, Secim secim) throws IOException {
        int durum = 200;
        String govde;
        try {
            Map<String, String> sorgu = new HashMap<>();
            String ham = h.getRequestURI().getRawQuery();
            for (String parca : ham == null ? new String[0] : ham.split("&")) {
                String[] kv = parca.split("=", 2);
                sorgu.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            govde = bulten(secim.sec(oku(veri), sorgu));
        } catch (RuntimeException e) {
            durum = 400;
            govde = "Hatalı istek: " + e;
        }
        byte[] bayt = govde.getBytes(StandardCharsets.UTF_8);
        h.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        h.sendResponseHeaders(durum, bayt.length);
        try (OutputStream out = h.getResponseBody()) {
            out.write(bayt);
        }
    }

    /** Reads the trades: date (yyyy-MM-dd), product, unit, type, price, quantity, agricultural (1/0). */
    static List<Islem> oku(Path veri) throws IOException {
        List<Islem> islemler = new ArrayList<>();
        List<String> satirlar = Files.readAllLines(veri, StandardCharsets.UTF_8);
        for (String satir : satirlar.subList(1, satirlar.size())) {
            if (satir.isBlank()) continue;
            String[] s = satir.split(",");
            islemler.add(new Islem(LocalDate.parse(s[0].trim()), s[1].trim(), s[2].trim(), s[3].trim(),
                    Double.parseDouble(s[4].trim()), Long.parseLong(s[5].trim()), s[6].trim().equals("1")));
        }
        return islemler;
    }

    static String bulten(List<Islem> islemler) {
        Map<String, List<Islem>> gruplar = new LinkedHashMap<>();
        for (Islem i : islemler) {
            gruplar.computeIfAbsent(i.urun() + "\0" + i.islem(), k -> new ArrayList<>()).add(i);
        }
        List<String> satirlar = new ArrayList<>();
        for (List<Islem> grup : gruplar.values()) {
            satirlar.add(satir(satirlar.size() + 1, grup.get(0).urun(), grup));
        }
        List<Islem> tarimsal = islemler.stream().filter(Islem::tarimsal).toList();
        if (!tarimsal.isEmpty()) {
            satirlar.add(satir(satirlar.size() + 1, "TARIMSAL", tarimsal));
        }
        return "{\"Bulten\":[" + String.join(",", satirlar) + "]}";
    }

    static String satir(int id, String urunAdi, List<Islem> islemler) {
        double tutar = islemler.stream().mapToDouble(i -> i.fiyat() * i.miktar()).sum();
        long miktar = islemler.stream().mapToLong(Islem::miktar).sum();
        return String.format(Locale.ROOT, "{\"id\":\"%d\",\"UrunAdi\":\"%s\",\"MinFiyat\":\"%.2f\","
                        + "\"MaxFiyat\":\"%.2f\",\"OrtFiyat\":\"%.2f\",\"Miktar\":\"%d\",\"IslTut\":\"%.2f\","
                        + "\"Satis\":\"%d\",\"Birimi\":\"%s\",\"MuamAd\":\"%s\"}",
                id, metin(urunAdi),
                islemler.stream().mapToDouble(Islem::fiyat).min().getAsDouble(),
                islemler.stream().mapToDouble(Islem::fiyat).max().getAsDouble(),
                tutar / miktar, miktar, tutar, islemler.size(),
                metin(islemler.stream().map(Islem::birim).distinct().collect(Collectors.joining("/"))),
                metin(islemler.stream().map(Islem::islem).distinct().collect(Collectors.joining("/"))));
    }

    static String metin(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
