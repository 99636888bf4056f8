package com.lordetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host: Robolectric creates Bultenler as the manifest declares it, the first
 * load runs against the server that bulten.sunucu names, and the screen is printed. Then the taps
 * in bulten.dokunuslar run in order (BtnGunluk, BtnAylik, ivDate:d.M.yyyy), each followed by the
 * screen. The plain test command leaves it out:
 * mvn -q test -Dtest=Baslat -Dbulten.sunucu=http://127.0.0.1:2026 -Dbulten.dokunuslar=BtnGunluk,ivDate:5.3.2026
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat {
    static final int[] SUTUNLAR = {R.id.UrunAdi, R.id.MinFiyat, R.id.MaxFiyat, R.id.OrtFiyat,
            R.id.Miktar, R.id.Satis, R.id.Birimi, R.id.MuamAd};

    @Test
    public void baslat() {
        Bultenler ekran = Robolectric.buildActivity(Bultenler.class).setup().get();
        bekle();
        System.out.println("== açılış\n" + ekran(ekran));
        for (String dokunus : System.getProperty("bulten.dokunuslar", "").split(",")) {
            if (!dokunus.isEmpty()) {
                dokun(ekran, dokunus);
                System.out.println("== " + dokunus + "\n" + ekran(ekran));
            }
        }
    }

    /** Taps as {@link #bas} does, then waits for the task that the tap started. */
    static void dokun(Bultenler ekran, String dokunus) {
        bas(ekran, dokunus);
        bekle();
    }

    /** Taps a view by its id name; ivDate:d.M.yyyy sets that date in the picker and confirms it. */
    static void bas(Bultenler ekran, String dokunus) {
        String[] parca = dokunus.split(":");
        ekran.findViewById(ekran.getResources().getIdentifier(parca[0], "id", ekran.getPackageName()))
                .performClick();
        if (parca.length > 1) {
            String[] tarih = parca[1].split("\\.");
            DatePickerDialog secici = (DatePickerDialog) ShadowDialog.getLatestDialog();
            secici.updateDate(Integer.parseInt(tarih[2]), Integer.parseInt(tarih[1]) - 1,
                    Integer.parseInt(tarih[0]));
            secici.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Runs the main looper until the running task's progress dialog has closed. */
    static void bekle() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        long son = System.currentTimeMillis() + 10_000;
        while (dialog != null && dialog.isShowing() && System.currentTimeMillis() < son) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list's rows as the adapter binds them, columns joined by " | ". */
    static List<String> satirlar(Bultenler ekran) {
        ListView lv = ekran.findViewById(R.id.list);
        ListAdapter adapter = lv.getAdapter();
        List<String> satirlar = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View satir = adapter.getView(i, null, lv);
            List<String> sutunlar = new ArrayList<>();
            for (int id : SUTUNLAR) {
                sutunlar.add(((TextView) satir.findViewById(id)).getText().toString());
            }
            satirlar.add(String.join(" | ", sutunlar));
        }
        return satirlar;
    }

    static String ekran(Bultenler ekran) {
        return "TVDate: " + ((TextView) ekran.findViewById(R.id.TVDate)).getText() + "\n  "
                + String.join("\n  ", satirlar(ekran)) + "\nTVTotalMiktar: "
                + ((TextView) ekran.findViewById(R.id.TVTotalMiktar)).getText()
                + "\ntoast: " + ShadowToast.getTextOfLatestToast();
    }
}
