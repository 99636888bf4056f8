/*
 * Shows a market bulletin as a list. The activity fetches JSON from an HTTP service on a
 * background task, turns each entry of its "Bulten" array into a map of strings, and binds the
 * maps to a ListView through a SimpleAdapter using the bultenler_list row layout. On start it
 * loads one endpoint; the two buttons load two others, and picking a date in a dialog loads the
 * daily endpoint with that date as a query value. Every task follows the same path: onPreExecute
 * shows a non-cancelable progress dialog, doInBackground calls HttpHandler.makeServiceCall and
 * parses rows while summing the quantities of TARIMSAL rows into the shared TotalMiktar field, and
 * onPostExecute dismisses the dialog, sets a new adapter and writes the total. The tasks pass
 * their results through the activity's fields rather than AsyncTask's result type, so the click
 * handlers zero TotalMiktar before starting a task.
 */
package com.lordetia;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of BtnAylik and BtnGunluk, so onClick tells the two apart
 * by view id; the calendar icon gets its own anonymous listener instead.
 */
public class Bultenler extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag, the simple class name, used by every response and error line the tasks write.
     */
    private String TAG = Bultenler.class.getSimpleName();
    /**
     * Holds the progress dialog of whichever task ran onPreExecute most recently; each
     * onPostExecute dismisses the dialog this field refers to at that moment, which is its own
     * dialog only when no other task started in between.
     */
    private ProgressDialog pDialog;
    private ListView lv;
    private Button BtnAylik,BtnGunluk;
    private TextView TVDate,TVTotalMiktar;
    /**
     * Endpoint read by GetContacts at start-up; the request carries no query values.
     */
    private static String url = "http://203.0.113.10:2026/BultenSalon.ashx";
    /**
     * Read by GetContacts2 for the daily button; GetContactsMonth declares a local of the same
     * name that hides this field.
     */
    private static String url2 = "http://203.0.113.10:2026/BultenGunlukAnlik.ashx";
    /**
     * Read by GetContacts3 for the monthly button; GetChoose declares a local url3 that hides this
     * field.
     */
    private static String url3 = "http://203.0.113.10:2026/BultenAylik.ashx";
    /**
     * Written by the date picker callback as day.month.year without zero padding, then read by
     * GetChoose on its background thread as the TARIH query value; day 5 of Calendar month 2 gives
     * "5.3." followed by the year.
     */
    public String date="";
    /**
     * TotalMiktar is the running sum of raw Miktar values of TARIMSAL rows, shared by every task,
     * so a task that does not zero it adds onto whatever the previous load left. MiktarGecici only
     * carries one parsed row value into that sum.
     */
    int MiktarGecici,TotalMiktar = 0;
    /**
     * MiktarVirgul and MiktarVirgulSonuc hold one row's quantity before and after the division by
     * 1000 that happens while parsing.
     */
    double MiktarVirgul,MiktarVirgulSonuc,MinYuvarla,MinYuvarlaS,MaxYuvarla,MaxYuvarlaS,OrtYuvarla,OrtYuvarlaS;
    /**
     * bultenList is filled by GetContacts, GetChoose and GetContactsDay. bultenList2 is filled by
     * GetContacts2 and GetContactsMonth, and bultenList3 by GetContacts3. Tasks that share a list
     * clear it before refilling it; GetChoose, GetContacts2 and GetContacts3 fill a new one instead,
     * so the list on screen is not changed off the UI thread.
     */
    ArrayList<HashMap<String, String>> bultenList,bultenList2,bultenList3;
    /**
     * Callback handed to each DatePickerDialog the icon opens; it records the chosen date, shows
     * it and starts GetChoose.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Calendar icon that opens the date picker, the route by which GetChoose is started.
     */
    ImageView ivDate;


    /**
     * Wires views and listeners, shows today's date in TVDate and starts the first load; lv is
     * looked up before GetContacts starts because that task's onPostExecute sets the adapter on
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bultenler);

        // All three lists exist before any task runs, which matters because GetContacts and
        // GetContactsDay call clear() on bultenList and GetContactsMonth on bultenList2 instead of
        // creating a new one.
        bultenList = new ArrayList<>();
        bultenList2 = new ArrayList<>();
        bultenList3 = new ArrayList<>();

        TVDate = findViewById(R.id.TVDate);
        // With TYPE_NULL no input method edits the date text; the date is changed through the
        // picker instead.
        TVDate.setInputType(InputType.TYPE_NULL);
        TVTotalMiktar = findViewById(R.id.TVTotalMiktar);
        BtnAylik = findViewById(R.id.BtnAylik);
        BtnGunluk = findViewById(R.id.BtnGunluk);
        // Both buttons share this activity's onClick, which dispatches on the view id.
        BtnAylik.setOnClickListener(this);
        BtnGunluk.setOnClickListener(this);

        ivDate= findViewById(R.id.ivDate);

        ivDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a date deselects both buttons: each goes back to the primary background
                // with the alternate text colour, the reverse of the highlight onClick gives a
                // pressed button. The total is zeroed before GetChoose runs.
                TotalMiktar = 0;
                BtnGunluk.setBackgroundResource(R.color.colorPrimary);
                BtnAylik.setBackgroundResource(R.color.colorPrimary);
                BtnGunluk.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.change_button_color));
                BtnAylik.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.change_button_color));
                // The picker opens on today's date; Calendar.MONTH is zero-based, the same base
                // DatePickerDialog takes, so no adjustment is made here.
                Calendar cal= Calendar.getInstance();
                int yil = cal.get(Calendar.YEAR);
                int ay = cal.get(Calendar.MONTH);
                int gun = cal.get(Calendar.DAY_OF_MONTH);
                // mDateSetListener is read when the icon is tapped, not when this click listener
                // is created. onCreate assigns it further down, which is in time because no tap
                // can arrive before onCreate returns.
                DatePickerDialog dialog = new DatePickerDialog(
                        Bultenler.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        mDateSetListener,
                        yil,ay,gun
                );
                // Clearing the window background leaves only the Holo dialog content visible
                // around the picker.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
        mDateSetListener= new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker reports zero-based months, so the value is raised by one before it is
                // shown and sent: month 2 becomes 3.
                month++;
                // Kept in the field rather than passed to the task, because GetChoose takes no
                // parameters and reads date inside doInBackground.
                date = dayOfMonth +"."+ month +"."+ year;

                TVDate.setText(date);


                // A new task object is built on each pick because an AsyncTask instance can be
                // executed only once.
                new GetChoose().execute();

            }
        };



        // Builds today's date in the same day.month.year form the picker uses, for display only;
        // GetContacts sends no date with its request.
        Calendar cal= Calendar.getInstance();
        int yil = cal.get(Calendar.YEAR);
        int ay = cal.get(Calendar.MONTH);
        int gun = cal.get(Calendar.DAY_OF_MONTH);
        ay++;
        String currentDate = gun +"."+ ay +"."+ yil;
        TVDate.setText(currentDate);

        lv = findViewById(R.id.list);
        // Initial load from url into bultenList.
        new GetContacts().execute();

    }

    /**
     * Highlights the pressed button by swapping background and text colours with the other one,
     * zeroes the shared total and starts the matching task: BtnGunluk loads url2 through
     * GetContacts2, BtnAylik loads url3 through GetContacts3. The zero matters because neither of
     * those tasks resets TotalMiktar itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.BtnGunluk:
                TotalMiktar = 0;
                BtnGunluk.setBackgroundResource(R.color.change_button_color);
                BtnAylik.setBackgroundResource(R.color.colorPrimary);
                BtnGunluk.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                BtnAylik.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.change_button_color));
                new GetContacts2().execute();

                break;

            case R.id.BtnAylik:
                TotalMiktar = 0;
                BtnAylik.setBackgroundResource(R.color.change_button_color);
                BtnGunluk.setBackgroundResource(R.color.colorPrimary);
                BtnGunluk.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.change_button_color));
                BtnAylik.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                new GetContacts3().execute();
                break;

        }
    }

    /**
     * Seçilen tarihin bültenini getirir
     */
    private class GetChoose extends AsyncTask<Void, Void, Void> {

        /**
         * Creates a fresh dialog on the UI thread before the request; with setCancelable(false) a
         * back press does not dismiss it, so it stays up until onPostExecute closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Veri yüklenirken gösterilecek bekleme penceresi
            pDialog = new ProgressDialog(Bultenler.this);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Runs off the UI thread: builds the daily URL from date, fetches it and fills a new
         * bultenList. A null response or malformed JSON leaves the list empty or partly filled and
         * posts a toast through runOnUiThread, because Toast needs a thread with a Looper.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // The date string is appended as it stands; in the day.month.year form it holds only
            // digits and dots.
            String url3 = "http://203.0.113.10:2026/BultenGunluk.ashx?TARIH="+date;
            String jsonStr3 = sh.makeServiceCall(url3);
            // The whole response body, or null when the call failed, is logged at error level
            // before parsing.
            Log.e(TAG, "Response from url: " + jsonStr3);

            bultenList = new ArrayList<>();
            TotalMiktar=0;

            if (jsonStr3 != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr3);
                    // Kayıtlar "Bulten" adlı dizide geliyor
                    JSONArray bultenArray = jsonObj.getJSONArray("Bulten");
                    // Each field is read with getString, which throws JSONException when a key is
                    // missing; the catch below then ends the loop, and rows already added stay in
                    // the list.
                    for (int i = 0; i < bultenArray.length(); i++) {
                        JSONObject c3 = bultenArray.getJSONObject(i);
                        String id = c3.getString("id");
                        String UrunAdi = c3.getString("UrunAdi");
                        String MinFiyat = c3.getString("MinFiyat");
                        String MaxFiyat = c3.getString("MaxFiyat");
                        String OrtFiyat = c3.getString("OrtFiyat");
                        String Miktar = c3.getString("Miktar");
                        String IslTut = c3.getString("IslTut");
                        String Satis = c3.getString("Satis");
                        String Birimi = c3.getString("Birimi");
                        String MuamAd = c3.getString("MuamAd");
                        // Toplam miktar yalnızca TARIMSAL satırından alınır
                        if (UrunAdi.equals("TARIMSAL")) {
                            // The total uses the raw value, not the divided value the row shows:
                            // rows TARIMSAL 1200 and TARIMSAL 800 give 2000, while rows of other
                            // products add nothing.
                            MiktarGecici = Integer.parseInt(Miktar);
                            TotalMiktar +=MiktarGecici;
                        }


                        // Miktar 1000'e bölünerek gösterilir
                        MiktarVirgul = Double.parseDouble(Miktar);
                        // Example: Miktar "12500" becomes 12.5 and is stored back as "12.5";
                        // String.valueOf of a double always keeps a fractional part, so "3000" is
                        // shown as "3.0".
                        MiktarVirgulSonuc = MiktarVirgul / 1000;
                        Miktar = String.valueOf(MiktarVirgulSonuc);

                        // Keys match the from-array of the SimpleAdapter in onPostExecute; id and
                        // IslTut are stored but no view in the row layout is bound to them.
                        HashMap<String, String> bulten = new HashMap<>();

                        bulten.put("id", id);
                        bulten.put("UrunAdi", UrunAdi);
                        bulten.put("MinFiyat", MinFiyat);
                        bulten.put("MaxFiyat", MaxFiyat);
                        bulten.put("OrtFiyat", OrtFiyat);
                        bulten.put("Miktar", Miktar);
                        bulten.put("IslTut", IslTut);
                        bulten.put("Satis", Satis);
                        bulten.put("Birimi", Birimi);
                        bulten.put("MuamAd", MuamAd);

                        bultenList.add(bulten);
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "JSON parsing error: " + e.getMessage());
                    // The exception is declared final so the Runnable can read it later on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "JSON parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }

            } else {
                // Sunucudan veri alınamadı ise..
                Log.e(TAG, "İnternet Bağlantınızı Kontrol Ediniz!");
                // Kullanıcıyı uyarıyoruz..
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "İnternet Bağlantınızı Kontrol Ediniz!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns; binding the adapter here is what
         * makes the freshly built bultenList visible.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Simgemizi kapattık...
            if (pDialog.isShowing())
                pDialog.dismiss();
            // bultenList, bultenler_list şablonuna göre listeye basılır
            ListAdapter adapter = new SimpleAdapter(
                    Bultenler.this,
                    bultenList, R.layout.bultenler_list,
                    new String[]{"UrunAdi", "MinFiyat", "MaxFiyat", "OrtFiyat", "Miktar", "Satis", "Birimi","MuamAd"},
                    new int[]{R.id.UrunAdi, R.id.MinFiyat, R.id.MaxFiyat, R.id.OrtFiyat, R.id.Miktar, R.id.Satis, R.id.Birimi, R.id.MuamAd});

            // A new adapter replaces the old one on each load, so the list shown is whichever list
            // the last finished task bound.
            lv.setAdapter(adapter);
            // Written even when zero, so a date with no TARIMSAL row does not keep the previously
            // shown total on screen.
            TVTotalMiktar.setText(String.valueOf(TotalMiktar));
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetContactsDay extends AsyncTask<Void, Void, Void> {

        /**
         * Loads today's daily bulletin into bultenList. It sends GetChoose's request, but computes
         * the date itself rather than reading the date field.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Veri yüklenirken gösterilecek bekleme penceresi
            pDialog = new ProgressDialog(Bultenler.this);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Builds today's date from Calendar, raising the zero-based month by one, and puts it
         * straight into the TARIH query instead of reading the date field; the same string is
         * written to TVDate.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            Calendar cal= Calendar.getInstance();
            int yil = cal.get(Calendar.YEAR);
            int ay = cal.get(Calendar.MONTH);
            int gun = cal.get(Calendar.DAY_OF_MONTH);
            ay++;
            String currentDate = gun +"."+ ay +"."+ yil;
            TVDate.setText(currentDate);
            String url = "http://203.0.113.10:2026/BultenGunluk.ashx?TARIH="+gun+"."+ay+"."+yil;

            String jsonStr = sh.makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);

            // The existing list is emptied in place and the total zeroed before parsing.
            bultenList.clear();
            TotalMiktar=0;

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Kayıtlar "Bulten" adlı dizide geliyor
                    JSONArray bultenArray = jsonObj.getJSONArray("Bulten");
                    // Row handling is the same as in GetChoose: raw TARIMSAL quantities go into
                    // the total and every row's Miktar is shown divided by 1000.
                    for (int i = 0; i < bultenArray.length(); i++) {
                        JSONObject c3 = bultenArray.getJSONObject(i);
                        String id = c3.getString("id");
                        String UrunAdi = c3.getString("UrunAdi");
                        String MinFiyat = c3.getString("MinFiyat");
                        String MaxFiyat = c3.getString("MaxFiyat");
                        String OrtFiyat = c3.getString("OrtFiyat");
                        String Miktar = c3.getString("Miktar");
                        String IslTut = c3.getString("IslTut");
                        String Satis = c3.getString("Satis");
                        String Birimi = c3.getString("Birimi");
                        String MuamAd = c3.getString("MuamAd");
                        // Toplam miktar yalnızca TARIMSAL satırından alınır
                        if (UrunAdi.equals("TARIMSAL")) {
                            MiktarGecici = Integer.parseInt(Miktar);
                            TotalMiktar +=MiktarGecici;
                        }


                        // Miktar 1000'e bölünerek gösterilir
                        MiktarVirgul = Double.parseDouble(Miktar);
                        MiktarVirgulSonuc = MiktarVirgul / 1000;
                        Miktar = String.valueOf(MiktarVirgulSonuc);

                        HashMap<String, String> bulten = new HashMap<>();

                        bulten.put("id", id);
                        bulten.put("UrunAdi", UrunAdi);
                        bulten.put("MinFiyat", MinFiyat);
                        bulten.put("MaxFiyat", MaxFiyat);
                        bulten.put("OrtFiyat", OrtFiyat);
                        bulten.put("Miktar", Miktar);
                        bulten.put("IslTut", IslTut);
                        bulten.put("Satis", Satis);
                        bulten.put("Birimi", Birimi);
                        bulten.put("MuamAd", MuamAd);

                        bultenList.add(bulten);
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "JSON parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "JSON parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }

            } else {
                // Sunucudan veri alınamadı ise..
                Log.e(TAG, "İnternet Bağlantınızı Kontrol Ediniz!");
                // Kullanıcıyı uyarıyoruz..
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "İnternet Bağlantınızı Kontrol Ediniz!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Simgemizi kapattık...
            if (pDialog.isShowing())
                pDialog.dismiss();
            // bultenList, bultenler_list şablonuna göre listeye basılır
            ListAdapter adapter = new SimpleAdapter(
                    Bultenler.this,
                    bultenList, R.layout.bultenler_list,
                    new String[]{"UrunAdi", "MinFiyat", "MaxFiyat", "OrtFiyat", "Miktar", "Satis", "Birimi","MuamAd"},
                    new int[]{R.id.UrunAdi, R.id.MinFiyat, R.id.MaxFiyat, R.id.OrtFiyat, R.id.Miktar, R.id.Satis, R.id.Birimi, R.id.MuamAd});

            lv.setAdapter(adapter);

            // The total is written only when positive, so a day with no TARIMSAL rows leaves
            // TVTotalMiktar showing whatever it showed before.
            if(TotalMiktar>0) {
                TVTotalMiktar.setText(String.valueOf(TotalMiktar));
            }

        }

    }



    /**
     * Async task class to get json by making HTTP call
     */
    private class GetContactsMonth extends AsyncTask<Void, Void, Void> {

        /**
         * Same non-cancelable dialog as the other tasks, replacing the reference in pDialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Veri yüklenirken gösterilecek bekleme penceresi
            pDialog = new ProgressDialog(Bultenler.this);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Requests the monthly endpoint for the current month and year as AY and YIL query values;
         * Calendar month 2 sends AY=3, and TVDate shows only month.year.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            Calendar cal= Calendar.getInstance();
            int yil = cal.get(Calendar.YEAR);
            int ay = cal.get(Calendar.MONTH);
            ay++;
            String currentDate = ay +"."+ yil;
            TVDate.setText(currentDate);
            // This local url2 hides the static field of the same name, so the daily url2 field is
            // not what this task requests.
            String url2 = "http://203.0.113.10:2026/BultenAylik.ashx?AY="+ay+"&YIL="+yil;

            String jsonStr2 = sh.makeServiceCall(url2);
            Log.e(TAG, "Response from url: " + jsonStr2);
            // Clears bultenList2 in place, the same list GetContacts2 replaces with a new
            // instance.
            bultenList2.clear();
            TotalMiktar = 0;
            if (jsonStr2 != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr2);
                    // Kayıtlar "Bulten" adlı dizide geliyor
                    JSONArray bultenArray = jsonObj.getJSONArray("Bulten");
                    // Row parsing, total and division by 1000 follow GetChoose; rows go to
                    // bultenList2.
                    for (int i = 0; i < bultenArray.length(); i++) {
                        JSONObject c2 = bultenArray.getJSONObject(i);
                        String id = c2.getString("id");
                        String UrunAdi = c2.getString("UrunAdi");
                        String MinFiyat = c2.getString("MinFiyat");
                        String MaxFiyat = c2.getString("MaxFiyat");
                        String OrtFiyat = c2.getString("OrtFiyat");
                        String Miktar = c2.getString("Miktar");
                        String IslTut = c2.getString("IslTut");
                        String Satis = c2.getString("Satis");
                        String Birimi = c2.getString("Birimi");
                        String MuamAd = c2.getString("MuamAd");
                        // Toplam miktar yalnızca TARIMSAL satırından alınır
                        if (UrunAdi.equals("TARIMSAL")) {
                            MiktarGecici = Integer.parseInt(Miktar);
                            TotalMiktar +=MiktarGecici;
                        }

                        // Miktar 1000'e bölünerek gösterilir
                        MiktarVirgul = Double.parseDouble(Miktar);
                        MiktarVirgulSonuc = MiktarVirgul / 1000;
                        Miktar = String.valueOf(MiktarVirgulSonuc);

                        HashMap<String, String> bulten = new HashMap<>();

                        bulten.put("id", id);
                        bulten.put("UrunAdi", UrunAdi);
                        bulten.put("MinFiyat", MinFiyat);
                        bulten.put("MaxFiyat", MaxFiyat);
                        bulten.put("OrtFiyat", OrtFiyat);
                        bulten.put("Miktar", Miktar);
                        bulten.put("IslTut", IslTut);
                        bulten.put("Satis", Satis);
                        bulten.put("Birimi", Birimi);
                        bulten.put("MuamAd", MuamAd);
                        bultenList2.add(bulten);
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "JSON parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "JSON parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }

            } else {
                // This message points to LogCat, where the null response was logged just above.
                Log.e(TAG, "Sunucudan JSON verileri alinamadi.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Sunucudan JSON verileri alinamadi. Hata kontrol icin LogCat'e bak!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Simgemizi kapattık...
            if (pDialog.isShowing())
                pDialog.dismiss();
            // bultenList2, bultenler_list şablonuna göre listeye basılır
            ListAdapter adapter = new SimpleAdapter(
                    Bultenler.this,
                    bultenList2, R.layout.bultenler_list,
                    new String[]{"UrunAdi", "MinFiyat", "MaxFiyat", "OrtFiyat", "Miktar", "Satis", "Birimi","MuamAd"},
                    new int[]{R.id.UrunAdi, R.id.MinFiyat, R.id.MaxFiyat, R.id.OrtFiyat, R.id.Miktar, R.id.Satis, R.id.Birimi, R.id.MuamAd});

            lv.setAdapter(adapter);
            // Written only when positive, as in GetContactsDay, so a month without TARIMSAL rows
            // keeps the earlier total on screen.
            if(TotalMiktar>0) {
                TVTotalMiktar.setText(String.valueOf(TotalMiktar));
            }
        }


    }
    /**
     * Loads url3, the monthly endpoint with no query values, into bultenList3 for the BtnAylik
     * button.
     */
    private class GetContacts3 extends AsyncTask<Void, Void, Void> {

        /**
         * Same dialog setup as the other tasks; it is closed in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Veri yüklenirken gösterilecek bekleme penceresi
            pDialog = new ProgressDialog(Bultenler.this);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Fetches and parses off the UI thread; the list and total it builds are read by
         * onPostExecute once it returns.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // url3 here is the static field, since this class declares no local of that name.
            String jsonStr3 = sh.makeServiceCall(url3);
            Log.e(TAG, "Response from url: " + jsonStr3);

            // Only the list is renewed here. TotalMiktar is expected to be zero already, set by
            // the BtnAylik handler.
            bultenList3 = new ArrayList<>();
            if (jsonStr3 != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr3);
                    // Kayıtlar "Bulten" adlı dizide geliyor
                    JSONArray bultenArray = jsonObj.getJSONArray("Bulten");
                    // Each row adds to TotalMiktar when its product is TARIMSAL and shows Miktar
                    // divided by 1000, as in GetChoose.
                    for (int i = 0; i < bultenArray.length(); i++) {
                        JSONObject c2 = bultenArray.getJSONObject(i);
                        String id = c2.getString("id");
                        String UrunAdi = c2.getString("UrunAdi");
                        String MinFiyat = c2.getString("MinFiyat");
                        String MaxFiyat = c2.getString("MaxFiyat");
                        String OrtFiyat = c2.getString("OrtFiyat");
                        String Miktar = c2.getString("Miktar");
                        String IslTut = c2.getString("IslTut");
                        String Satis = c2.getString("Satis");
                        String Birimi = c2.getString("Birimi");
                        String MuamAd = c2.getString("MuamAd");
                        // Toplam miktar yalnızca TARIMSAL satırından alınır
                        if (UrunAdi.equals("TARIMSAL")) {
                            MiktarGecici = Integer.parseInt(Miktar);
                            TotalMiktar +=MiktarGecici;
                        }

                        // Miktar 1000'e bölünerek gösterilir
                        MiktarVirgul = Double.parseDouble(Miktar);
                        MiktarVirgulSonuc = MiktarVirgul / 1000;
                        Miktar = String.valueOf(MiktarVirgulSonuc);

                        HashMap<String, String> bulten = new HashMap<>();

                        bulten.put("id", id);
                        bulten.put("UrunAdi", UrunAdi);
                        bulten.put("MinFiyat", MinFiyat);
                        bulten.put("MaxFiyat", MaxFiyat);
                        bulten.put("OrtFiyat", OrtFiyat);
                        bulten.put("Miktar", Miktar);
                        bulten.put("IslTut", IslTut);
                        bulten.put("Satis", Satis);
                        bulten.put("Birimi", Birimi);
                        bulten.put("MuamAd", MuamAd);
                        // Rows go into the fresh list created above, which is bound to the
                        // ListView only in onPostExecute.
                        bultenList3.add(bulten);
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "JSON parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "JSON parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }

            } else {
                // On a null response the list stays empty and the toast tells the user to check
                // LogCat.
                Log.e(TAG, "Sunucudan JSON verileri alinamadi.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Sunucudan JSON verileri alinamadi. Hata kontrol icin LogCat'e bak!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Simgemizi kapattık...
            if (pDialog.isShowing())
                pDialog.dismiss();
            // bultenList3, bultenler_list şablonuna göre listeye basılır
            ListAdapter adapter = new SimpleAdapter(
                    Bultenler.this,
                    bultenList3, R.layout.bultenler_list,
                    new String[]{"UrunAdi", "MinFiyat", "MaxFiyat", "OrtFiyat", "Miktar", "Satis", "Birimi","MuamAd"},
                    new int[]{R.id.UrunAdi, R.id.MinFiyat, R.id.MaxFiyat, R.id.OrtFiyat, R.id.Miktar, R.id.Satis, R.id.Birimi, R.id.MuamAd});

            // Binds bultenList3, so rows loaded by other tasks are no longer shown.
            lv.setAdapter(adapter);
            // Like GetChoose, this one always writes the total, so zero is shown when no TARIMSAL
            // row came back.
            TVTotalMiktar.setText(String.valueOf(TotalMiktar));
        }


    }
    /**
     * Loads url2, the daily endpoint with no query values, into a new bultenList2 for the
     * BtnGunluk button.
     */
    private class GetContacts2 extends AsyncTask<Void, Void, Void> {

        /**
         * Same dialog setup as the other tasks; it is closed in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Veri yüklenirken gösterilecek bekleme penceresi
            pDialog = new ProgressDialog(Bultenler.this);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Reads the static url2 field; only GetContactsMonth hides it with a local.
            String jsonStr2 = sh.makeServiceCall(url2);
            Log.e(TAG, "Response from url: " + jsonStr2);

            // Only the list is renewed here. TotalMiktar is expected to be zero already, set by
            // the BtnGunluk handler.
            bultenList2 = new ArrayList<>();

            if (jsonStr2 != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr2);
                    // Kayıtlar "Bulten" adlı dizide geliyor
                    JSONArray bultenArray = jsonObj.getJSONArray("Bulten");
                    // Parsing, the TARIMSAL total and the division by 1000 follow GetChoose.
                    for (int i = 0; i < bultenArray.length(); i++) {
                        JSONObject c2 = bultenArray.getJSONObject(i);
                        String id = c2.getString("id");
                        String UrunAdi = c2.getString("UrunAdi");
                        String MinFiyat = c2.getString("MinFiyat");
                        String MaxFiyat = c2.getString("MaxFiyat");
                        String OrtFiyat = c2.getString("OrtFiyat");
                        String Miktar = c2.getString("Miktar");
                        String IslTut = c2.getString("IslTut");
                        String Satis = c2.getString("Satis");
                        String Birimi = c2.getString("Birimi");
                        String MuamAd = c2.getString("MuamAd");
                        // Toplam miktar yalnızca TARIMSAL satırından alınır
                        if (UrunAdi.equals("TARIMSAL")) {
                            MiktarGecici = Integer.parseInt(Miktar);
                            TotalMiktar +=MiktarGecici;
                        }

                        // Miktar 1000'e bölünerek gösterilir
                        MiktarVirgul = Double.parseDouble(Miktar);
                        MiktarVirgulSonuc = MiktarVirgul / 1000;
                        Miktar = String.valueOf(MiktarVirgulSonuc);

                        HashMap<String, String> bulten = new HashMap<>();

                        bulten.put("id", id);
                        bulten.put("UrunAdi", UrunAdi);
                        bulten.put("MinFiyat", MinFiyat);
                        bulten.put("MaxFiyat", MaxFiyat);
                        bulten.put("OrtFiyat", OrtFiyat);
                        bulten.put("Miktar", Miktar);
                        bulten.put("IslTut", IslTut);
                        bulten.put("Satis", Satis);
                        bulten.put("Birimi", Birimi);
                        bulten.put("MuamAd", MuamAd);

                        // Rows collect in the new list, which becomes visible only when
                        // onPostExecute binds it.
                        bultenList2.add(bulten);
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "JSON parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "JSON parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }

            } else {
                // On a null response the list stays empty and the toast tells the user to check
                // LogCat.
                Log.e(TAG, "Sunucudan JSON verileri alinamadi.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Sunucudan JSON verileri alinamadi. Hata kontrol icin LogCat'e bak!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Simgemizi kapattık...
            if (pDialog.isShowing())
                pDialog.dismiss();
            // bultenList2, bultenler_list şablonuna göre listeye basılır
            ListAdapter adapter = new SimpleAdapter(
                    Bultenler.this,
                    bultenList2, R.layout.bultenler_list,
                    new String[]{"UrunAdi", "MinFiyat", "MaxFiyat", "OrtFiyat", "Miktar", "Satis", "Birimi","MuamAd"},
                    new int[]{R.id.UrunAdi, R.id.MinFiyat, R.id.MaxFiyat, R.id.OrtFiyat, R.id.Miktar, R.id.Satis, R.id.Birimi, R.id.MuamAd});

            lv.setAdapter(adapter);
            // Written unconditionally, so zero is shown when no TARIMSAL row came back.
            TVTotalMiktar.setText(String.valueOf(TotalMiktar));
        }


    }
    /**
     * Start-up load from url into bultenList, started from onCreate.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        /**
         * Same dialog setup as the other tasks; it is closed in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Veri yüklenirken gösterilecek bekleme penceresi
            pDialog = new ProgressDialog(Bultenler.this);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            String jsonStr = sh.makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);

            // Clears the list but not TotalMiktar; when started from onCreate the total is still 0
            // from its field initializer, so the total shown comes from this response alone.
            bultenList.clear();

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Kayıtlar "Bulten" adlı dizide geliyor
                    JSONArray bultenArray = jsonObj.getJSONArray("Bulten");
                    // Each row is handled as in GetChoose: TARIMSAL quantities go into the total,
                    // and each row's Miktar is shown divided by 1000.
                    for (int i = 0; i < bultenArray.length(); i++) {
                        JSONObject c = bultenArray.getJSONObject(i);
                        String id = c.getString("id");
                        String UrunAdi = c.getString("UrunAdi");
                        String MinFiyat = c.getString("MinFiyat");
                        String MaxFiyat = c.getString("MaxFiyat");
                        String OrtFiyat = c.getString("OrtFiyat");
                        String Miktar = c.getString("Miktar");
                        String IslTut = c.getString("IslTut");
                        String Satis = c.getString("Satis");
                        String Birimi = c.getString("Birimi");
                        String MuamAd = c.getString("MuamAd");
                        // Toplam miktar yalnızca TARIMSAL satırından alınır
                        if (UrunAdi.equals("TARIMSAL")) {
                            MiktarGecici = Integer.parseInt(Miktar);
                            TotalMiktar +=MiktarGecici;
                        }

                        // Miktar 1000'e bölünerek gösterilir
                        MiktarVirgul = Double.parseDouble(Miktar);
                        MiktarVirgulSonuc = MiktarVirgul / 1000;
                        Miktar = String.valueOf(MiktarVirgulSonuc);

                        HashMap<String, String> bulten = new HashMap<>();

                        bulten.put("id", id);
                        bulten.put("UrunAdi", UrunAdi);
                        bulten.put("MinFiyat", MinFiyat);
                        bulten.put("MaxFiyat", MaxFiyat);
                        bulten.put("OrtFiyat", OrtFiyat);
                        bulten.put("Miktar", Miktar);
                        bulten.put("IslTut", IslTut);
                        bulten.put("Satis", Satis);
                        bulten.put("Birimi", Birimi);
                        bulten.put("MuamAd", MuamAd);

                        bultenList.add(bulten);
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "JSON parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "JSON parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }

            } else {
                // On a null response bultenList stays empty and the toast tells the user to check
                // LogCat.
                Log.e(TAG, "Sunucudan JSON verileri alinamadi.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Sunucudan JSON verileri alinamadi. Hata kontrol icin LogCat'e bak!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Simgemizi kapattık...
            if (pDialog.isShowing())
                pDialog.dismiss();
            // bultenList, bultenler_list şablonuna göre listeye basılır
            ListAdapter adapter = new SimpleAdapter(
                    Bultenler.this,
                    bultenList, R.layout.bultenler_list,
                    new String[]{"UrunAdi", "MinFiyat", "MaxFiyat", "OrtFiyat", "Miktar", "Satis", "Birimi","MuamAd"},
                    new int[]{R.id.UrunAdi, R.id.MinFiyat, R.id.MaxFiyat, R.id.OrtFiyat, R.id.Miktar, R.id.Satis, R.id.Birimi, R.id.MuamAd});

            // Binds bultenList, replacing whatever adapter the ListView had.
            lv.setAdapter(adapter);
            // Written unconditionally, like GetContacts2, so a response without TARIMSAL rows
            // shows zero.
            TVTotalMiktar.setText(String.valueOf(TotalMiktar));
        }


    }
}
