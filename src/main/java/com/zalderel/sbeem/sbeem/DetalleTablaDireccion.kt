/*
 * Loads the direction value for the record whose id comes in the intent extras, and shows it with
 * its timestamp. onCreate blocks the screen with a progress dialog and posts a Volley request. The
 * headers name the "getdireccion" route and carry the id. The listener reads the first element of
 * the JSON array reply as a ModelMeteo and fills the direction and date views. Success, a parse
 * failure and a network failure each cancel the dialog, and the two failures each show their own
 * toast. The queue is stopped in onDestroy.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelMeteo
import kotlinx.android.synthetic.main.activity_detalle_tabla_direccion.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class DetalleTablaDireccion : AppCompatActivity() {
    lateinit var queue: RequestQueue
    lateinit var bundle: Bundle
    lateinit var progressDialog:ProgressDialog
    private var jsonParser = JsonParser()
    private var gson = Gson()
    lateinit var modelmeteo:ModelMeteo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_tabla_direccion)
        // Missing extras make the !! throw here, before the queue or the dialog exists.
        bundle=intent.extras!!
        queue = Volley.newRequestQueue(this)
        progressDialog=ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando));
        // With cancelling turned off, only the listener code below can hide the dialog, so every
        // path it takes ends with cancel().
        progressDialog.setCancelable(false)
        progressDialog.show()

        // The reply is parsed into ModelMeteo, the same model the temperature and humidity screen
        // uses; only its Direccion and fecha fields are read here.
        val stringRequest:StringRequest =object :StringRequest(Request.Method.POST,getString(R.string.webservice)+"getAirookdireccion.php",Response.Listener{ response ->
            try {
                val jsonarray=jsonParser.parse(response).asJsonArray
                // An empty response array makes get(0) throw. The catch then tells the user and
                // hides the dialog.
                modelmeteo=gson.fromJson(jsonarray.get(0),ModelMeteo::class.java)
                // Direccion is shown as received, with no unit or formatting added.
                txtdirecciontabla.text=modelmeteo.Direccion

                val informat= SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val outFormat= SimpleDateFormat("dd/MM/yyyy  HH:mm");
                // The reply's timestamp is rewritten from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy
                // HH:mm", so the seconds are dropped and two spaces separate the date and the
                // time. Text that does not match the input pattern throws into the catch, and the
                // direction text stays set.
                val date:Date?=informat.parse(modelmeteo.fecha)

                if(date!=null)
                    txtfechadireccion3.text=outFormat.format(date)

                progressDialog.cancel()
            }catch (ec:Exception){
                ec.printStackTrace()
                Toast.makeText(this@DetalleTablaDireccion, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                progressDialog.cancel()
            }
        },
                Response.ErrorListener { error ->
                    progressDialog.cancel()
                    // This path is reached when the request itself fails, which is distinct from a
                    // reply that arrives but cannot be parsed.
                    Toast.makeText(this@DetalleTablaDireccion, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()

                }

        ){
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["PATH"]="getdireccion"
                // The id comes from the "id" extra and is sent as a header; a missing value makes
                // the !! throw.
                params["ID"]=bundle.getString("id")!!
                return params
            }
        }
        queue.add(stringRequest)

    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers so the request is not processed after the
        // activity ends.
        queue.stop()
        super.onDestroy()
    }
}
