/*
 * Shows the latest speed reading and its timestamp for the record whose "id" comes in the
 * launching intent. onCreate shows a progress dialog the user cannot dismiss and queues one Volley
 * POST whose headers carry the speed route name and that id. The success listener reads the first
 * element of the returned JSON array into ModelMeteo, writes the speed with its unit and the
 * reformatted date, then closes the dialog. Malformed data and network errors close the dialog and
 * show different toasts. onDestroy stops the queue this activity created.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelMeteo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class DetalleTablaVelocidad : AppCompatActivity() {

    internal lateinit var queue: RequestQueue
    internal lateinit var bundle: Bundle
    internal lateinit var progressDialog: ProgressDialog

    private val jsonParser = JsonParser()
    private val gson = Gson()
    /**
     * Set only after a successful parse in onResponse; reading it earlier throws.
     */
    internal lateinit var modelmeteo: ModelMeteo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_tabla_velocidad)

        //Capturamos el bundle para extraer sus datos//
        bundle = intent.extras!!
        //Referenciamos a RequestQueue//
        queue = Volley.newRequestQueue(this)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        // The user cannot cancel the dialog, so it closes only through the cancel calls in the
        // response and error paths.
        progressDialog.setCancelable(false)
        progressDialog.show()
        val request =
            object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getAirookVelocidad.php", object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    val json: JsonElement?
                    val jsonarray: JsonArray?
                    try {
                        json = jsonParser.parse(response)
                        // The cast fails on a non-array body and get(0) fails on an empty array;
                        // both exceptions are caught below and reported as data not loaded.
                        jsonarray = json as JsonArray
                        modelmeteo  = gson.fromJson(jsonarray.get(0), ModelMeteo::class.java)
                        // The unit is appended with no space, so a Velocidad of 3.5 is shown as
                        // "3.5m/s". The value stays visible even if the date parse fails
                        // afterward.
                        findViewById<TextView>(R.id.txtvelocidadtabla).setText("${modelmeteo.Velocidad}m/s")
                        // An input time such as 14:05:09 is shown as 14:05; seconds are dropped,
                        // the day comes first, and two spaces separate date and time.
                        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val fmtOut = SimpleDateFormat("dd/MM/yyyy  HH:mm")
                        val date: Date? = fmt.parse(modelmeteo.fecha)
                        // On bad input, parse throws into the catch instead of returning null, so
                        // this check only guards the nullable declaration.
                        if (date != null) {
                            findViewById<TextView>(R.id.txtfechavelocidad).setText(fmtOut.format(date))
                        }

                        progressDialog.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@DetalleTablaVelocidad, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                        progressDialog.cancel()
                    }

                }
            }, object : Response.ErrorListener {
                // Timeouts, HTTP error codes and connection failures all arrive here and produce
                // the same no-connection message.
                override fun onErrorResponse(error: VolleyError) {
                    progressDialog.cancel()
                    Toast.makeText(this@DetalleTablaVelocidad, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
                }
            }) {
                // PATH and ID are sent as HTTP headers, which is where this request carries its
                // parameters instead of a form body.
                override fun getHeaders(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getvelocidad"
                    // The intent must include a non-null "id" string extra, or !! throws when
                    // Volley reads the headers.
                    val id = bundle.getString("id")!!
                    params["ID"] = id
                    return params
                }
            }
        queue.add(request)

    }

    /**
     * Stops this activity's own request queue before the activity is destroyed.
     */
    override fun onDestroy() {
        queue.stop()
        super.onDestroy()
    }
}
