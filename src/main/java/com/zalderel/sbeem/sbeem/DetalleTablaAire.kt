/*
 * Loads one air-quality record from a web service and shows its CO value and timestamp. onCreate
 * takes a record id from the launching intent, puts up a blocking progress dialog and queues a
 * Volley POST that sends the id in its headers. The success listener maps the first array element
 * onto ModelAire and fills two text views. A bad reply and a network error each dismiss the dialog
 * and show a distinct toast, and onDestroy stops the queue.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAire
import kotlinx.android.synthetic.main.activity_detalle_tabla_aire.*

import java.text.SimpleDateFormat
import java.util.HashMap

class DetalleTablaAire : AppCompatActivity() {


    internal lateinit var bundle: Bundle

    internal lateinit var queue: RequestQueue


    internal lateinit var progressDialog: ProgressDialog


    private var jsonParser = JsonParser()
    private var gson = Gson()

    internal lateinit var modelaire: ModelAire


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_tabla_aire)
        // Launching without extras makes this !! throw. getHeaders also needs an "id" string in
        // them.
        bundle = intent.extras!!
        queue = Volley.newRequestQueue(this)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        // The dialog cannot be dismissed by the user, so only the listeners below close it.
        progressDialog.setCancelable(false)
        progressDialog.show()

        val stringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getairookaircalidadCO.php",

                Response.Listener<String> { response ->
                    try {
                        // The service answers with an array; only its first record is shown
                        val jsonArray = jsonParser.parse(response) as JsonArray
// An empty array makes get(0) throw, and a non-array body fails the cast above. Either way,
// control jumps to the catch and datosNoCargados is shown.
modelaire = gson.fromJson(jsonArray.get(0),ModelAire::class.java)
txtcotabla.text = modelaire.Co +"(µg/m³)"
                        // HH is the 24-hour field, so 14:30 is shown as 14:30.
                        val sfdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val fechaformateada = SimpleDateFormat("dd/MM/yyyy  HH:mm")
                        // If fecha does not fit yyyy-MM-dd HH:mm:ss, parse throws into the catch.
                        // The CO text set just before remains on screen alongside the failure
                        // toast.
                        val fecha = sfdf.parse(modelaire.fecha)
                        if (fecha != null) {
                            txtfechatablacalidad.text = fechaformateada.format(fecha)
                        }


                        progressDialog.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@DetalleTablaAire, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()

                        progressDialog.cancel()
                    }
                },
                Response.ErrorListener { error ->
                    progressDialog.cancel()
                    // This path covers failed requests only. A response that arrives but does not
                    // parse is handled by the catch instead.
                    Toast.makeText(this@DetalleTablaAire, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
                }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                // The service reads the route and record id from HTTP headers. Volley asks for
                // them only when the request executes, after bundle is assigned in onCreate.
                headers["PATH"] = "getcalidad"
                headers["ID"]= bundle.getString("id")!!
                return headers
            }

        }
        queue.add(stringRequest)


    }

    override fun onDestroy() {
        // Halts the queue's dispatchers so no more network work runs for this destroyed activity.
        queue.stop()
        super.onDestroy()
    }
}
