/*
 * Fetches one record's CO2 reading for the id passed in the launching intent, and shows it with
 * its timestamp. onCreate shows a progress dialog and then queues a Volley POST whose headers
 * carry the route and the id. The response listener parses a JSON array, maps its first element
 * into ModelAire and fills two text views. On success, on a parse failure and on a network error
 * the dialog is cancelled, and the two failure paths each show a toast. onDestroy stops the queue.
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
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAire
import kotlinx.android.synthetic.main.activity_detalle_tabla_aire_co2.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class DetalleTablaAireCo2 : AppCompatActivity() {
    lateinit var queue: RequestQueue
    lateinit var bundle: Bundle
    lateinit var progressDialog:ProgressDialog
    private var jsonParser = JsonParser()
    private var gson = Gson()
    lateinit var modelaire:ModelAire
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_tabla_aire_co2)
        // The launching intent must carry extras; the !! throws before any request is built if it
        // has none.
        bundle=intent.extras!!
        queue = Volley.newRequestQueue(this)
         progressDialog=ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando));
        // The user cannot dismiss it, so the success path, the catch and the error listener each
        // cancel it themselves; a path that skipped this would leave the screen blocked.
        progressDialog.setCancelable(false)
        progressDialog.show()


        val stringRequest:StringRequest =object :StringRequest(Request.Method.POST,getString(R.string.webservice)+"getairookaircalidadCO2.php",Response.Listener{ response ->
            try {
                val jsonarray=jsonParser.parse(response).asJsonArray
                modelaire=gson.fromJson(jsonarray.get(0),ModelAire::class.java)
                // For example, a Co2 value of 412 is shown as "412(µg/m³)".
                txtco2tablaCo2.text="${modelaire.Co2}(µg/m³)"

                val informat= SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val outFormat= SimpleDateFormat("dd/MM/yyyy  HH:mm");
                // If fecha does not match the input pattern, this throws and control goes to the
                // catch, while the CO2 text set above stays on screen.
                val date:Date?=informat.parse(modelaire.fecha)

                if(date!=null)
                    txtfechatablacalidadCo2.text=outFormat.format(date)

                progressDialog.cancel()
            }catch (ec:Exception){
                ec.printStackTrace()
                Toast.makeText(this@DetalleTablaAireCo2, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                progressDialog.cancel()
            }
        },
                Response.ErrorListener { error ->
                    progressDialog.cancel()
                    Toast.makeText(this@DetalleTablaAireCo2, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()

                }

        ){
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["PATH"]="getcalidad"
                // The id travels as an HTTP header next to PATH, not in a POST body, and "id" must
                // be a string in the extras.
                params["ID"]=bundle.getString("id")!!
                return params
            }
        }
        queue.add(stringRequest)
    }

    override fun onDestroy() {
        // This stops the queue's dispatchers, so no further requests are processed once the screen
        // is gone.
        queue.stop()
        super.onDestroy()
    }
}
