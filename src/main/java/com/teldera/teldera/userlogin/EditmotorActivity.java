/*
 * Shows a form for editing one motorcycle listing, pre-fills it from the server and posts the
 * edited values back. onCreate reads the listing key from the intent, builds three spinners with
 * fixed options and starts sendRequest, which fills the text fields and picks spinner entries from
 * the JSON reply. Pressing the update button copies the form into the AMBIL fields through
 * GetDataFromEditText, then RecordUpdate sends them as form parameters on a background task. After
 * the server answers, or on back press, the screen closes and CekpoinloginActivity opens.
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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.teldera.teldera.CustomVolleyRequest;
import com.teldera.teldera.HttpParse;
import com.teldera.teldera.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditmotorActivity extends AppCompatActivity {
    EditText JUDUL,DESKRIPSI,TAHUN,dataDATE,textViewUSER;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    Button UpdateButton;
    Spinner spinnerkondisi;
    Spinner spinnerstatus;
    Spinner spinnerpajak;

    /**
     * Spinner positions saved by GetDataFromEditText; RecordUpdate only sends the selected texts,
     * so these are not posted.
     */
    int AMBILDATAKONDISI,AMBILDATASTATUS;

    /**
     * Shared between sendRequest, which fills some of them from the server, and
     * GetDataFromEditText, which overwrites them from the form just before RecordUpdate reads
     * them.
     */
    String AMBILDATAJUDUL,AMBILDATADESKRIPSI,AMBILDATATANGGAL ,AMBILDATAKONDISITIPEkarakter,AMBILDATASTATUSkarakter,AMBILDATATAHUN,AMBILDATAPAJAK;
    ProgressDialog progressDialog;
    /**
     * One map kept for the life of the activity; each update puts the same eight keys again, so
     * older values are replaced, not added.
     */
    HashMap<String,String> hashMap = new HashMap<>();
    String finalResult ;
    HttpParse httpParse = new HttpParse();
    String HttpURL = "http://classifieds.example/po-content/jualong/motor/asdveditmotorsdui.php";
    /**
     * Both hold the same listing key: pid goes into the GET query and Id is posted as id_iklan.
     */
    String Id,pid;
    String AMBILPAJAKEDIT;
    int AMBILPAJAKKODEEDIT;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editmotor);

        pid = getIntent().getStringExtra("idkode");

        // A null key here reaches the GET query as the text null, since String.format prints a
        // null argument that way.
        Id = getIntent().getStringExtra("idkode");

        //MEMANGGIL ID YG ADA DI LAYOUT ANDROID
        JUDUL = findViewById(R.id.editTextJudulIklan);
        DESKRIPSI = findViewById(R.id.editTextDeskripsi);
        TAHUN = findViewById(R.id.editTextTahun);
        textViewUSER = findViewById(R.id.editTextUSERID);
        spinnerkondisi = findViewById(R.id.spinner_jenisiklan);
        spinnerstatus = findViewById(R.id.spinner_jenisaction);
        UpdateButton = findViewById(R.id.btn_kirim);

        dataDATE = findViewById(R.id.Ed_DatePasangIklan);
        // The posting date is always today, set once when the screen opens, not the listing's
        // stored date.
        dataDATE.setText(getCurrentDate());
        spinnerpajak=findViewById(R.id.spinner_kabupaten);


        // Back press always goes to CekpoinloginActivity, never to whatever screen opened this
        // one.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent(EditmotorActivity.this, CekpoinloginActivity.class);
                finish();
                startActivity(intent);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        //ini code login//
        firebaseAuth = FirebaseAuth.getInstance();
        // With no signed-in user, finish and the login screen are only requested; onCreate still
        // runs to the end and firebaseUser below is null.
        if (firebaseAuth.getCurrentUser() == null) {

            finish();
            startActivity(new Intent(this,LoginActivity.class));

            Toast.makeText(this,"TOLONG LOGIN DAHULU", Toast.LENGTH_LONG).show();
        }
        firebaseUser = firebaseAuth.getCurrentUser();
        ///AKHIR CODE LOGIN///////
        //SPINNER PERTAMA//
        List<String> kondisi = new ArrayList<String>();
        // Index 0 is a placeholder label; sendRequest falls back to it when the server value
        // matches no option.
        kondisi.add("KONDISI");
        kondisi.add("BARU");
        kondisi.add("BEKAS");

        ArrayAdapter<String> dataAdapterkondisi = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, kondisi);

       dataAdapterkondisi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerkondisi.setAdapter(dataAdapterkondisi);

       spinnerkondisi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // MENDAPATKAN NILAI DARI SPINNER

                String item = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //AKHIR BATAS^//
        ///SPINNER KEDUA//
        Spinner spinner = findViewById(R.id.spinner_jenisaction);

        // spinner is bound to the same view id as spinnerstatus, so this adapter is what
        // spinnerstatus reads in sendRequest and GetDataFromEditText.
        List<String> action = new ArrayList<String>();
        action.add("Action");
        action.add("DIJUAL/FOR SELL");
        action.add("DISEWA/FOR RENT");
        action.add("JUAL-SEWA/FOR SELL-RENT");
        ArrayAdapter<String> dataAdapterjenisiklan = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, action);


        dataAdapterjenisiklan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapterjenisiklan);

       spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // MENDAPATKAN NILAI DARI SPINNER

                String item = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
       //BATAS AKHIR

        //SPINNER KETIGA//
        List<String> pajak = new ArrayList<String>();
        // The option texts must match the server's pajak values exactly, since sendRequest finds
        // the position by string equality.
        pajak.add("PAJAK");
        pajak.add("HIDUP");
        pajak.add("MATI");
        ArrayAdapter<String> dataAdapterpajak = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, pajak);

        dataAdapterpajak.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerpajak.setAdapter(dataAdapterpajak);

       spinnerpajak.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // MENDAPATKAN NILAI DARI SPINNER

                String item = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //******************SPINNER KANDEPAAN BATAS AKHIR!!*****************//


        Button btnUpdate = findViewById(R.id.btn_update);
        Button  btnLogin = findViewById(R.id.btn_login);
        Button  btnSignup = findViewById(R.id.btn_sign_up);
        // The shared layout holds login and sign-up buttons that this screen hides.
        btnLogin.setVisibility(View.GONE);
        btnSignup.setVisibility(View.GONE);

        // Runs after all three adapters are set, because the response handler looks positions up
        // in those adapters.
        sendRequest();
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //GET DATA DARI EditText KE VARIABEL STRING
               GetDataFromEditText();

                //pemanggilan code menjalankan fungsi recordupdate dibawah
                RecordUpdate(Id,AMBILDATATANGGAL,AMBILDATAKONDISITIPEkarakter,AMBILDATASTATUSkarakter,AMBILDATAJUDUL,AMBILDATADESKRIPSI,AMBILPAJAKEDIT,AMBILDATATAHUN);

            }

        });


    }

    public void sendRequest(){
        // pid is put directly into the query string without URL encoding.
        String url = String.format("http://classifieds.example/po-content/jualong/detailsmotorcyclepoqwe.php?pid=%1$s",pid);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        // Every element of the array rewrites the same fields, so with several
                        // rows the last one's values stay on screen.
                        for(int i=0;i<response.length();i++)
                        {
                            try {

                                JSONObject json = response.getJSONObject(i);
                                AMBILDATAJUDUL = json.getString("judul");
                                JUDUL.setText(AMBILDATAJUDUL);

                                AMBILDATADESKRIPSI = json.getString("deskripsi");
                                DESKRIPSI.setText(AMBILDATADESKRIPSI);

                                AMBILDATATAHUN = json.getString("tahun");
                                TAHUN.setText(AMBILDATATAHUN);

                                // getPosition returns -1 for a value not in the list; Math.max
                                // turns that into 0. For example kondisi "BEKAS" selects 2, while
                                // "bekas" (case differs) selects 0, the KONDISI placeholder.
                                spinnerkondisi.setSelection(Math.max(0, ((ArrayAdapter<String>) spinnerkondisi.getAdapter()).getPosition(json.getString("kondisi"))));
                                spinnerstatus.setSelection(Math.max(0, ((ArrayAdapter<String>) spinnerstatus.getAdapter()).getPosition(json.getString("statusjual"))));
                                spinnerpajak.setSelection(Math.max(0, ((ArrayAdapter<String>) spinnerpajak.getAdapter()).getPosition(json.getString("pajak"))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(EditmotorActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                        // On a failed load the update button is disabled so an empty form cannot
                        // be posted over the listing.
                        findViewById(R.id.btn_update).setEnabled(false);
                    }
                });

        CustomVolleyRequest.getInstance(this).addToRequestQueue(request);

    }

//GET DATA DARI EditText KE VARIABEL STRING
    public void GetDataFromEditText(){

        AMBILDATAJUDUL = JUDUL.getText().toString();
        AMBILDATADESKRIPSI = DESKRIPSI.getText().toString();
        AMBILDATATANGGAL= dataDATE.getText().toString();
        // getSelectedItemPosition is 0 when the user left the placeholder, and the matching text
        // below is then the label itself, such as KONDISI.
        AMBILDATAKONDISI = spinnerkondisi.getSelectedItemPosition();
        AMBILDATAKONDISITIPEkarakter = spinnerkondisi.getSelectedItem().toString();
        AMBILDATASTATUS = spinnerstatus.getSelectedItemPosition();
        AMBILDATASTATUSkarakter = spinnerstatus.getSelectedItem().toString();
        // Reads only selected texts from the form; AMBILDATATANGGAL comes from dataDATE, which
        // onCreate filled with today's date.
        AMBILPAJAKEDIT = spinnerpajak.getSelectedItem().toString();
        AMBILDATATAHUN = TAHUN.getText().toString();
    }


    /**
     * The argument order must match doInBackground: params[0] is the id, params[1] the date and so
     * on through params[7] the year. Swapping two arguments here posts values under the wrong
     * keys.
     */
    public void RecordUpdate(final String id, final String tanggal, final String kondisi,
                             final String status, final String judul, final String deskripsi,final String pajak, final String tahun){

        class RecordUpdateClass extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog is indeterminate and cancelable; the field holds it so onPostExecute
                // can dismiss it.
                progressDialog = ProgressDialog.show(EditmotorActivity.this,"Loading Data",null,true,true);
            }

            @Override
            protected void onPostExecute(String httpResponseMsg) {
                super.onPostExecute(httpResponseMsg);

                progressDialog.dismiss();

                // Shows the server's raw reply text as the only report of success or failure.
                Toast.makeText(EditmotorActivity.this,httpResponseMsg,Toast.LENGTH_LONG).show();
                // Leaves the screen after every reply, whatever its content.
                onAdClosed();
            }

            @Override
            protected String doInBackground(String... params) {

                // Runs off the main thread and writes to the activity's shared map, which is safe
                // here only while one update runs at a time.
                hashMap.put("id_iklan",params[0]);

                hashMap.put("tanggal_posting",params[1]);

                hashMap.put("kondisi",params[2]);

                hashMap.put("statusjual",params[3]);

                hashMap.put("judul",params[4]);

                hashMap.put("deskripsi",params[5]);

                hashMap.put("pajak",params[6]);

                hashMap.put("tahun",params[7]);

                // postRequest sends the map as a POST to HttpURL and its returned text becomes the
                // onPostExecute argument.
                finalResult = httpParse.postRequest(hashMap, HttpURL);

                return finalResult;
            }
        }

        RecordUpdateClass recordUpdateClass = new RecordUpdateClass();

        // Each call creates a new task instance, since an AsyncTask can be executed only once.
        recordUpdateClass.execute(id,tanggal,kondisi,status,judul,deskripsi,pajak,tahun);
    }



    //tampilkan data date sekarang
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added, and no zero padding is applied: month index
        // 2 and day 5 give year/3/5.
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);

    }
    public void onAdClosed()
    {
        // finish runs before startActivity; the new screen still opens because the intent is sent
        // from the finishing activity.
        Intent i=new Intent(this, CekpoinloginActivity.class);
        this.finish();
        this.startActivity(i);

    }
}
