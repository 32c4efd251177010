/*
 * Lets a signed-in user edit a service ad. onCreate builds the category spinner, then sendRequest
 * fetches the ad named by the "idkode" extra and fills the text fields and spinner from the JSON
 * reply. Pressing update copies the current form into the AMBIL* fields through
 * GetDataFromEditText and passes them to RecordUpdate. RecordUpdate posts them on a background
 * thread and then returns to CekpoinloginActivity. The AMBIL* fields are shared by the load path
 * and the submit path, so whatever was last read is what gets sent. Back presses and a missing
 * Firebase session both leave this screen through finish() followed by startActivity.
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
import android.widget.TextView;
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

public class EditiklanjasaActivity extends AppCompatActivity{


    EditText dataDATE, DESKRIPSI, JUDUL, EMAIL, WHATSAPP;
    TextView TANGGAL, PROPERTITIPE;
    EditText textViewUSER;

    /**
     * Snapshot of the form. sendRequest writes it from the server reply, and GetDataFromEditText
     * overwrites it just before a submit.
     */
    String AMBILDATATANGGAL, AMBILDATAJUDUL, AMBILDATADESKRIPSI, AMBILWHATSAPP, AMBILDATAEMAIL,
            AMBILDATAKONDISITIPEkarakter;
    /**
     * Zero-based position of the selected category, where 0 is the "PILIH KATEGORI" placeholder.
     */
    int AMBILDATAKONDISI;


    Spinner spinnerkondisi;
    Button UpdateButton;

    /**
     * Ad id sent as "id_iklan" on update. It is read from the same "idkode" extra as pid.
     */
    String Id;

    /**
     * Endpoint that RecordUpdate posts the edited fields to, as form parameters through HttpParse.
     */
    String HttpURL = "http://classifieds.example/po-content/jualong/iklanjasa/asdveditiklanjasasd.php";

    // Creating RequestQueue.
    RequestQueue rq;

    String finalResult;
    /**
     * Reused by every update. Each submit puts the same eight keys, so earlier values are replaced
     * rather than added to.
     */
    HashMap<String, String> hashMap = new HashMap<>();
    HttpParse httpParse = new HttpParse();

    ProgressDialog progressDialog;
    /**
     * Ad id substituted into the detail URL in sendRequest.
     */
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
        setContentView(R.layout.activity_editiklanjasa);

        // Both ids come from the same extra: pid drives the load and Id drives the update.
        pid = getIntent().getStringExtra("idkode");
        Id= getIntent().getStringExtra("idkode");

        //TAMPUNGAN
        EMAIL= findViewById(R.id.JASAEMAIL2);
        WHATSAPP= findViewById(R.id.JASAwhatsapp2);
        JUDUL= findViewById(R.id.editTextJudulIklan);
        DESKRIPSI= findViewById(R.id.editTextDeskripsi);
        textViewUSER = findViewById(R.id.editTextUSERID);



        //AKHIR
        spinnerkondisi = findViewById(R.id.spinner_jenisiklan);

        UpdateButton = findViewById(R.id.btn_kirim);
        // Assinging ID's to EditText from layout.
        dataDATE = findViewById(R.id.Ed_DatePasangIklan);
        // Pre-fills today's date. This local value, not one from the server, is what gets sent as
        // tanggal_posting.
        dataDATE.setText(getCurrentDate());

        firebaseAuth = FirebaseAuth.getInstance();

        // Registered as enabled, so it replaces the default back behaviour. It closes this screen
        // and opens CekpoinloginActivity instead of returning to the previous screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                Intent intent = new Intent(EditiklanjasaActivity.this, CekpoinloginActivity.class);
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

        // List order fixes the code sent as kode_kategori, which is the item's position: "Jasa
        // Elektronik" is 1, "Jasa Lainnya" is 9 and 0 is the placeholder. The labels must match
        // the server's "kategori" text exactly for sendRequest to preselect them.
        final List<String> kondisi = new ArrayList<>();
        kondisi.add("PILIH KATEGORI");
        kondisi.add("Jasa Elektronik");
        kondisi.add("Jasa Kantor");
        kondisi.add("Jasa Kecantikan&Kesehatan");
        kondisi.add("Jasa Kreatif");
        kondisi.add("Jasa Otomotif");
        kondisi.add("Jasa Rumah");
        kondisi.add("Jasa Travel");
        kondisi.add("Jasa Alat Berat");
        kondisi.add("Jasa Lainnya");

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

                // Must run first, because RecordUpdate receives the field values as they stand at
                // this moment. Without it, the values last written by sendRequest would be sent.
                GetDataFromEditText();

                // Passing all EditText value to method to update on the server.
                RecordUpdate(Id, AMBILDATATANGGAL,
                        AMBILDATAKONDISITIPEkarakter,
                        AMBILDATAJUDUL,
                        AMBILDATADESKRIPSI,
                        String.valueOf(AMBILDATAKONDISI),
                        AMBILDATAEMAIL,
                        AMBILWHATSAPP
                );
            }
        });

    }

    /**
     * Fetches the ad details as a JSON array with Volley through the CustomVolleyRequest queue,
     * and copies each entry into the form and the AMBIL* fields.
     */
    public void sendRequest(){
        String img_url = "http://classifieds.example/po-content/jualong/detailsjasapageadet.php?pid=%1$s";

        // Replaces %1$s with pid. A null pid would be formatted as the text "null".
        img_url = String.format(img_url,pid);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, img_url, null, new Response.Listener<JSONArray>(){
            @Override
            public void onResponse(JSONArray response){

                // Every element writes the same fields, so with several entries the last one wins.
                // An empty array leaves the form untouched.
                for(int i  = 0; i<response.length();i++){

                    SliderUtils sliderUtils = new SliderUtils();
                    // getString throws JSONException for a missing key, which skips the remaining
                    // fields of that element. Assignments already made for it stay.
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        sliderUtils.setSliderImageUrl(jsonObject.getString("image_url"));               //ambil foto dari API

                        AMBILDATAJUDUL = jsonObject.getString("judul");
                        JUDUL.setText(AMBILDATAJUDUL);

                        AMBILDATAEMAIL = jsonObject.getString("email");
                        EMAIL.setText(AMBILDATAEMAIL);

                        AMBILDATADESKRIPSI = jsonObject.getString("deskripsi");
                        DESKRIPSI.setText(AMBILDATADESKRIPSI);

                        AMBILWHATSAPP = jsonObject.getString("whatsapp_num");
                        WHATSAPP.setText(AMBILWHATSAPP);

                        // getPosition returns -1 for a label not in the list, and Math.max turns
                        // that into 0, the placeholder. For example, "Jasa Rumah" selects 6 and an
                        // unknown category selects 0.
                        spinnerkondisi.setSelection(Math.max(0, ((ArrayAdapter<String>) spinnerkondisi.getAdapter()).getPosition(jsonObject.getString("kategori"))));

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error){
                Toast.makeText(EditiklanjasaActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                // Blocks submitting when the ad could not be loaded.
                findViewById(R.id.btn_update).setEnabled(false);
            }
        });

        CustomVolleyRequest.getInstance(EditiklanjasaActivity.this).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Reads the current form into the AMBIL* fields, so text the user typed, not the loaded
     * values, is what RecordUpdate sends.
     */
    public void GetDataFromEditText(){
        AMBILDATAJUDUL = JUDUL.getText().toString();
        AMBILDATADESKRIPSI = DESKRIPSI.getText().toString();
        AMBILDATATANGGAL = dataDATE.getText().toString();

        //AMBIL SPINNER2
        AMBILDATAKONDISI = spinnerkondisi.getSelectedItemPosition();
        AMBILDATAKONDISITIPEkarakter = spinnerkondisi.getSelectedItem().toString();

        //AMBIL EDIT TEXT
        AMBILDATAEMAIL = EMAIL.getText().toString();
        AMBILWHATSAPP = WHATSAPP.getText().toString();

    }

    /**
     * Runs the update as an AsyncTask. onPreExecute shows a progress dialog on the main thread and
     * doInBackground posts the fields. onPostExecute then dismisses the dialog, shows the server's
     * reply text and leaves through onAdClosed.
     */
    public void RecordUpdate(final String Idiklan, final String tanggalposting, final String kategori,final String judul, final String deskripsi, final String kodekategori,final String email , final String whatsapp) {
        class RecordUpdateClass extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                // Indeterminate and cancelable. It is kept in a field so onPostExecute can dismiss
                // it.
                progressDialog = ProgressDialog.show(EditiklanjasaActivity.this, "Loading Data", null, true, true);
            }

            @Override
            protected void onPostExecute(String httpResponseMsg) {

                super.onPostExecute(httpResponseMsg);

                progressDialog.dismiss();

                Toast.makeText(EditiklanjasaActivity.this, httpResponseMsg, Toast.LENGTH_LONG).show();

                onAdClosed();

            }

            @Override
            protected String doInBackground(String... params) {

                // params arrive in the order passed to execute below. Keeping both sequences
                // aligned is what maps each value to its key.
                hashMap.put("id_iklan",params[0]);
                hashMap.put("tanggal_posting",params[1]);
                hashMap.put("kategori",params[2]);
                hashMap.put("judul",params[3]);
                hashMap.put("deskripsi",params[4]);

                hashMap.put("kode_kategori",params[5]);

                hashMap.put("email",params[6]);
                hashMap.put("whatsapp_num",params[7]);

                // Blocking network call, which is why it runs in doInBackground. The returned text
                // is shown as-is in the toast.
                finalResult = httpParse.postRequest(hashMap, HttpURL);

                return finalResult;

            }
        }
        RecordUpdateClass recordUpdateClass = new RecordUpdateClass();
        recordUpdateClass.execute(Idiklan,tanggalposting, kategori, judul, deskripsi, kodekategori, email, whatsapp);
    }

    // method to get current date
    public String getCurrentDate() {
        Calendar currentDate = Calendar.getInstance();
        // MONTH is zero-based, hence the +1. Parts are not zero-padded, so month index 0 becomes
        // "1" rather than "01".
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
