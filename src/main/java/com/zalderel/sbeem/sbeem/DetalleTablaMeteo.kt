/*
 * Requests the latest temperature and humidity for the id given in the intent extras, and displays
 * them with their timestamp. onCreate shows a progress dialog and sends a POST through Volley. The
 * PATH and ID headers select the "gettemperaturayhumedad" route and the record. The response is
 * parsed as a JSON array whose first element becomes ModelMeteo; two value views and a date view
 * are filled. Every outcome cancels the dialog, and the failures show toasts that tell a bad reply
 * apart from a failed connection. onDestroy stops the queue.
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
import kotlinx.android.synthetic.main.activity_detalle_tabla_meteo.*

import java.text.SimpleDateFormat
import java.util.HashMap

class DetalleTablaMeteo : AppCompatActivity() {
    lateinit var queue: RequestQueue
    lateinit var bundle: Bundle
    lateinit var progressDialog:ProgressDialog
    private var jsonParser = JsonParser()
    private var gson = Gson()
    lateinit var modelmeteo:ModelMeteo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_tabla_meteo)
        // This throws when the activity is started without extras.
        bundle=intent.extras!!
        queue = Volley.newRequestQueue(this)
        progressDialog=ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando));
        progressDialog.setCancelable(false)
        // Because cancelling is disabled, the dialog stays until one of the listener paths below
        // cancels it.
        progressDialog.show()

        val stringRequest:StringRequest =object :StringRequest(Request.Method.POST,getString(R.string.webservice)+"getAirookTemHum.php",Response.Listener{ response ->
            try {
                val jsonarray=jsonParser.parse(response).asJsonArray
                // An empty array makes get(0) throw, which lands in the catch below.
                modelmeteo=gson.fromJson(jsonarray.get(0),ModelMeteo::class.java)
                // The units are appended to the raw values: Temperatura 21.5 shows as "21.5°C",
                // and Humedad 60 shows as "60%".
                txttemperatura.text="${modelmeteo.Temperatura}°C"
                txtHumedadTabla.text="${modelmeteo.Humedad}%"

                val informat=SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val outFormat=SimpleDateFormat("dd/MM/yyyy  HH:mm");
                // Input that does not fit the pattern throws before the dialog is cancelled, so
                // the catch cancels it after the two readings have already been shown.
                val date=informat.parse(modelmeteo.fecha)

                if(date!=null)
                    xtxfechatemh.text=outFormat.format(date)

                progressDialog.cancel()
            }catch (ec:Exception){
                ec.printStackTrace()
                Toast.makeText(this@DetalleTablaMeteo, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                progressDialog.cancel()
            }
        },
                Response.ErrorListener { error ->
                    progressDialog.cancel()
                    Toast.makeText(this@DetalleTablaMeteo, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()

                }

        ){
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["PATH"]="gettemperaturayhumedad"
                // The "id" extra must be present; the !! throws otherwise.
                params["ID"]=bundle.getString("id")!!
                return params
            }
        }
        queue.add(stringRequest)
    }

    override fun onDestroy() {
        // The queue is stopped before the superclass teardown, so its dispatchers end with the
        // screen.
        queue.stop()
        super.onDestroy()
    }
}
