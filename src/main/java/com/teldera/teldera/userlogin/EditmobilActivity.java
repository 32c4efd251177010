/*
 * Lets a signed-in user edit a car ad. onCreate fills three spinners (condition, sell/rent action
 * and tax) with fixed lists, then sendRequest loads the ad named by the "idkode" extra. It copies
 * title, description, year and the three spinner choices into the form. The update button
 * snapshots the form into the AMBIL* fields through GetDataFromEditText and passes ten values to
 * RecordUpdate, which posts them in the background and then opens CekpoinloginActivity. Condition
 * and status positions are sent as numeric codes beside their labels, so list order is part of
 * what the server receives. Back presses and a missing Firebase session also leave through
 * finish() plus startActivity.
 */
package com.teldera.teldera.userlogin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.teldera.teldera.CustomVolleyRequest;
import com.teldera.teldera.HttpParse;
import com.teldera.teldera.R;
import com.teldera.teldera.SliderUtils;
import com.teldera.teldera.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditmobilActivity extends AppCompatActivity {

    EditText dataDATE, DESKRIPSI, JUDUL, TAHUN;
    EditText textViewUSER;

    /**
     * Form snapshot shared by the load path and the submit path. sendRequest writes title,
     * description and year, and GetDataFromEditText rewrites them all before a submit.
     */
    String AMBILDATATANGGAL, AMBILDATAJUDUL, AMBILDATADESKRIPSI,
            AMBILDATAKONDISITIPEkarakter, AMBILPAJAKEDIT,
            AMBILDATATAHUN;
    String AMBILDATASTATUSkarakter;
    /**
     * Zero-based spinner positions. AMBILDATAKONDISI and AMBILDATASTATUS are sent as codes, where
     * 0 is the placeholder item.
     */
    int AMBILDATAKONDISI, AMBILDATASTATUS, AMBILPAJAKKODEEDIT;


    /**
     * spinnerstatus is looked up by the same view id as propetyAction in onCreate, so it is the
     * action spinner.
     */
    Spinner spinnerkondisi, spinnerstatus, spinnerpajak;
    Button UpdateButton;

    String Id;

    /**
     * Endpoint that RecordUpdate posts the ten edited fields to, as form parameters through
     * HttpParse.
     */
    String HttpURL = "http://classifieds.example/po-content/jualong/mobil/asdveditmobilsd.php";

    // Creating RequestQueue.
    RequestQueue rq;

    String finalResult;
    /**
     * Reused by every update. Each submit puts the same ten keys, so earlier values are replaced
     * rather than added to.
     */
    HashMap<String, String> hashMap = new HashMap<>();
    HttpParse httpParse = new HttpParse();

    ProgressDialog progressDialog;
    String pid;

    // Just an image slider
    private int dotscount;
    private ImageView[] dots;
    ViewPager viewPager;                //ViewPager untuk Image Slider
    ViewPagerAdapter viewPagerAdapter;
    LinearLayout sliderDotspanel;   //Layout untuk Image Slide

    List<SliderUtils> sliderImg;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editmobil);

        // Both ids come from the same extra: pid builds the load URL and Id is sent as "id_iklan".
        pid = getIntent().getStringExtra("idkode");
        Id= getIntent().getStringExtra("idkode");

        //TAMPUNGAN

        JUDUL= findViewById(R.id.editTextJudulIklan);
        DESKRIPSI= findViewById(R.id.editTextDeskripsi);

        // Year is kept as free text and sent unchanged as "tahun".
        TAHUN = findViewById(R.id.editTextTahun);


        textViewUSER = findViewById(R.id.editTextUSERID);



        //AKHIR
        spinnerkondisi = findViewById(R.id.spinner_jenisiklan);
        spinnerstatus = findViewById(R.id.spinner_jenisaction);


        UpdateButton = findViewById(R.id.btn_kirim);
        // Assinging ID's to EditText from layout.
        dataDATE = findViewById(R.id.Ed_DatePasangIklan);
        // Pre-fills today's date. This local value is what gets sent as tanggal_posting, not the
        // date stored for the ad.
        dataDATE.setText(getCurrentDate());

        // The tax spinner is the view with id spinner_kabupaten.
        spinnerpajak = findViewById(R.id.spinner_kabupaten);

        firebaseAuth = FirebaseAuth.getInstance();

        // Registered as enabled, so it overrides the default back behaviour. It closes this screen
        // and opens CekpoinloginActivity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                Intent intent = new Intent(EditmobilActivity.this, CekpoinloginActivity.class);
                finish();
                startActivity(intent);

            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        //if firebase user itu kosong / bukan member /bukan yang login
        if(firebaseAuth.getCurrentUser() == null){
            //belum login / tidak ada session-nya

            finish(); // class ini langsung ditutup
            startActivity(new Intent(this, LoginActivity.class)); //dan diarahkan ke loginActivity

            Toast.makeText(this, "TOLONG LOGIN DAHULU", Toast.LENGTH_LONG).show();
        }

        //existing user
        firebaseUser = firebaseAuth.getCurrentUser();

        // The position is the code sent as kodekondisi: "BARU" is 1, "BEKAS" is 2 and 0 is the
        // placeholder. The labels must equal the server's "kondisi" text for sendRequest to
        // preselect them.
        final List<String> kondisi = new ArrayList<>();
        kondisi.add("KONDISI");
        kondisi.add("BARU");
        kondisi.add("BEKAS");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,kondisi);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerkondisi.setAdapter(dataAdapter);

        //Added Listener.
        spinnerkondisi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String label = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //ACTION/ APA AKSI APA YG MAU DIBUAT PADA IKLAN INI
        Spinner propetyAction = findViewById(R.id.spinner_jenisaction);
        // The position becomes kodestatus: "DIJUAL/FOR SELL" is 1, "DISEWA/FOR RENT" is 2 and
        // "JUAL-SEWA/FOR SELL-RENT" is 3. The labels must match the server's "status" text.
        final List<String> ActionList = new ArrayList<>();
        ActionList.add("Action");
        ActionList.add("DIJUAL/FOR SELL");
        ActionList.add("DISEWA/FOR RENT");
        ActionList.add("JUAL-SEWA/FOR SELL-RENT");

        ArrayAdapter<String> dataAdapterAction = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ActionList);
        dataAdapterAction.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        propetyAction.setAdapter(dataAdapterAction);

        //Added Listener.
        propetyAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String label = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /*
        * SPINNER PAJAK
        * */
        final List<String> Pajak = new ArrayList<>();
        // Only the label of the tax choice is sent, as "pajak", so the label text here must match
        // what the server stores.
        Pajak.add("PAJAK");
        Pajak.add("HIDUP");
        Pajak.add("MATI");

        ArrayAdapter<String> dataAdapterPajak = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,Pajak);
        dataAdapterPajak.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerpajak.setAdapter(dataAdapterPajak);

        //Added Listener.
        spinnerpajak.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String label = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //AKHIR PAJAK

        final Button UPDATETOMBOL = findViewById(R.id.btn_update);
        Button loginHide = findViewById(R.id.btn_login);
        Button daftarHide = findViewById(R.id.btn_sign_up);

        //Sembunyikan button login dan signup
        loginHide.setVisibility(View.GONE);
        daftarHide.setVisibility(View.GONE);

        // Starts the asynchronous load. The reply fills the form later through the Volley callback
        // on the main thread.
        sendRequest();

        UPDATETOMBOL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Must run first, because RecordUpdate receives the field values as they stand
                // now. Without it, the values last loaded by sendRequest, or null for the spinner
                // fields, would be sent.
                GetDataFromEditText();

                // Passing all EditText value to method to update on the server.
                RecordUpdate(Id, AMBILDATATANGGAL,
                        AMBILDATAKONDISITIPEkarakter,
                        AMBILDATASTATUSkarakter,
                        AMBILDATAJUDUL,
                        AMBILDATADESKRIPSI,
                        String.valueOf(AMBILDATAKONDISI),
                        String.valueOf(AMBILDATASTATUS),
                        AMBILPAJAKEDIT,
                        AMBILDATATAHUN
                );
            }
        });

    }

    /**
     * Fetches the ad as a JSON array with Volley through the CustomVolleyRequest queue, and copies
     * each entry's text and spinner choices into the form.
     */
    public void sendRequest(){
        String img_url = "http://classifieds.example/po-content/jualong/detailsmobilpreium.php?pid=%1$s";

        // Replaces %1$s with pid. A null pid would be formatted as the text "null".
        img_url = String.format(img_url,pid);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, img_url, null, new Response.Listener<JSONArray>(){
            @Override
            public void onResponse(JSONArray response){

                // Every element writes the same fields, so with several entries the last one wins.
                // An empty array leaves the form as built in onCreate.
                for(int i  = 0; i<response.length();i++){

                    // getString throws JSONException for a missing key, which skips the remaining
                    // fields of that element. Fields already set for it stay.
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);


                        AMBILDATAJUDUL = jsonObject.getString("judul");
                        JUDUL.setText(AMBILDATAJUDUL);

                        AMBILDATADESKRIPSI = jsonObject.getString("deskripsi");
                        DESKRIPSI.setText(AMBILDATADESKRIPSI);

                        AMBILDATATAHUN = jsonObject.getString("tahun");
                        TAHUN.setText(AMBILDATATAHUN);

                        // getPosition returns -1 for an unknown label, and Math.max maps that to
                        // 0, the placeholder. For example, "BEKAS" selects 2 and an unlisted value
                        // selects 0.
                        spinnerkondisi.setSelection(Math.max(0, ((ArrayAdapter<String>) spinnerkondisi.getAdapter()).getPosition(jsonObject.getString("kondisi"))));
                        spinnerstatus.setSelection(Math.max(0, ((ArrayAdapter<String>) spinnerstatus.getAdapter()).getPosition(jsonObject.getString("status"))));
                        spinnerpajak.setSelection(Math.max(0, ((ArrayAdapter<String>) spinnerpajak.getAdapter()).getPosition(jsonObject.getString("pajak"))));

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error){
                Toast.makeText(EditmobilActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                // Blocks submitting when the ad could not be loaded.
                findViewById(R.id.btn_update).setEnabled(false);
            }
        });

        CustomVolleyRequest.getInstance(EditmobilActivity.this).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Reads the current form into the AMBIL* fields just before submitting, so user edits replace
     * the loaded values.
     */
    public void GetDataFromEditText(){
        AMBILDATAJUDUL = JUDUL.getText().toString();
        AMBILDATADESKRIPSI = DESKRIPSI.getText().toString();
        AMBILDATATANGGAL = dataDATE.getText().toString();

        //AMBIL SPINNER2
        AMBILDATAKONDISI = spinnerkondisi.getSelectedItemPosition();
        AMBILDATAKONDISITIPEkarakter = spinnerkondisi.getSelectedItem().toString();


        // Status position and label both come from the action list. For example, "DISEWA/FOR RENT"
        // gives 2 and that text.
        AMBILDATASTATUS = spinnerstatus.getSelectedItemPosition();
        AMBILDATASTATUSkarakter = spinnerstatus.getSelectedItem().toString();

        AMBILPAJAKEDIT = spinnerpajak.getSelectedItem().toString();

        //AMBIL EDIT TEXT
        AMBILDATATAHUN = TAHUN.getText().toString();


    }

    /**
     * Takes ten values in a fixed order: id, date, condition and status labels, title,
     * description, the two position codes, then tax label and year. doInBackground reads them back
     * by index in the same order.
     */
    public void RecordUpdate(final String Idiklan, final String tanggalposting, final String kondisi,
                             final String status,
                             final String judul, final String deskripsi,
                             final String kodekondisi,  final String kodestatus,
                             final String pajak, final String tahun) {
        class RecordUpdateClass extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                // Indeterminate and cancelable. It is kept in a field so onPostExecute can dismiss
                // it.
                progressDialog = ProgressDialog.show(EditmobilActivity.this, "Loading Data", null, true, true);
            }

            @Override
            protected void onPostExecute(String httpResponseMsg) {

                super.onPostExecute(httpResponseMsg);

                // Runs on the main thread after the post finishes. It shows the server's reply
                // text and then leaves through onAdClosed.
                progressDialog.dismiss();

                Toast.makeText(EditmobilActivity.this, httpResponseMsg, Toast.LENGTH_LONG).show();

                onAdClosed();

            }

            @Override
            protected String doInBackground(String... params) {

                // The index order here must match the argument order of execute below, or values
                // land under the wrong keys.
                hashMap.put("id_iklan",params[0]);
                hashMap.put("tanggal_posting",params[1]);
                hashMap.put("kondisi",params[2]);
                hashMap.put("status",params[3]);
                hashMap.put("judul",params[4]);
                hashMap.put("deskripsi",params[5]);

                hashMap.put("kodekondisi",params[6]);
                hashMap.put("kodestatus",params[7]);

                hashMap.put("pajak",params[8]);
                hashMap.put("tahun",params[9]);



                // Blocking network call, which is why it runs in doInBackground. The returned text
                // is shown as-is in the toast.
                finalResult = httpParse.postRequest(hashMap, HttpURL);

                return finalResult;

            }
        }
        RecordUpdateClass recordUpdateClass = new RecordUpdateClass();
        recordUpdateClass.execute(Idiklan,tanggalposting, kondisi, status, judul, deskripsi, kodekondisi, kodestatus, pajak, tahun );
    }

    // method to get current date
    public String getCurrentDate() {
        Calendar currentDate = Calendar.getInstance();
        // MONTH is zero-based, hence the +1. Parts are not zero-padded, so day 5 stays "5".
        return currentDate.get(Calendar.YEAR) + "/" + (currentDate.get(Calendar.MONTH) + 1) + "/" + (currentDate.get(Calendar.DATE));
    }

    /**
     * Closes this screen and opens CekpoinloginActivity, the same exit the back handler uses.
     */
    public void onAdClosed(){
        finish(); // class ini langsung ditutup
        startActivity(new Intent(this, CekpoinloginActivity.class));
    }

}
