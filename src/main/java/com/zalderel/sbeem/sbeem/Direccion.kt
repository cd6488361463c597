/*
 * Shows the Direccion value from the first record a web-service endpoint returns, and refreshes it
 * on a timer. onCreate builds the Volley queue and shows a blocking progress dialog. It then sends
 * one POST whose listener fills the result label and closes the dialog, and starts the polling
 * loop. Each poll, run on the shared handler, sends the same request, briefly highlights the title
 * label on success and schedules the next poll. onDestroy clears that handler and stops the queue,
 * ending both paths.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelMeteo

class Direccion : AppCompatActivity(){
    /**
     * Created in onCreate and shared by the first request and every poll, so it must not be used
     * before onCreate runs.
     */
    internal lateinit var  queue : RequestQueue
    internal lateinit var  progressDialog : ProgressDialog
    internal lateinit var bundle: Bundle
    /**
     * Overwritten by each successful response, so it holds the most recently parsed record.
     */
    internal lateinit var modelmeteo: ModelMeteo
    private var jsonParser: JsonParser = JsonParser()
    private var gson = Gson()
    /**
     * All polls are posted here, so onDestroy can drop the pending one with a single call.
     */
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.textView).currentTextColor }
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direccion)

        queue = Volley.newRequestQueue(this)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        // The back key cannot close the dialog; only the first request's listeners below cancel
        // it.
        progressDialog.setCancelable(false)
        progressDialog.show()
        var btntabla : Button = findViewById(R.id.btnTablaDireccion)
        btntabla.setOnClickListener {
            startActivity(Intent(this, TablaDireccion::class.java))
            // Finishing runs onDestroy, which stops polling for this screen.
            finish()
        }
        val obtenerdireccion = object : StringRequest(Request.Method.POST , getString(R.string.webservice)+"getMeteorologiaSbeemDireccion.php", Response.Listener { response ->
            try {
                // Only element 0 of a JSON array is read; a non-array response fails the cast and
                // an empty array throws on index 0, and the catch below handles both.
                var arreglo = jsonParser.parse(response) as JsonArray
                modelmeteo = gson.fromJson(arreglo[0], ModelMeteo::class.java)
                var txtDireccion : TextView = findViewById(R.id.resultdireccion)
                txtDireccion.text = modelmeteo.Direccion
                progressDialog.cancel()
            }catch (e: Exception){
                e.printStackTrace()
                progressDialog.cancel()
            }
        }, Response.ErrorListener {
            progressDialog.cancel()
        }){
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["PATH"] = "getmetereologiasbeem"
                return headers
            }
        }
        queue.add(obtenerdireccion)
        // Polling starts at once, so the first poll fires 5 s later whether or not the first
        // response has arrived.
        actualizarDatosSensorDireccion()
    }
    // Polls the sensor reading every 5 seconds and briefly highlights the label on each update
    internal fun actualizarDatosSensorDireccion(){
        // In milliseconds; each poll is timed from when the previous one ran, not from its
        // response.
        val TIEMPO_DELAY = 5000

        handler.postDelayed({
            val actualizardireccionsensor =  object : StringRequest(Request.Method.POST , getString(R.string.webservice)+"getMeteorologiaSbeemDireccion.php",
                    Response.Listener { response ->

                        try {
                            var arreglo = jsonParser.parse(response) as JsonArray
                            modelmeteo = gson.fromJson(arreglo[0], ModelMeteo::class.java)

                            var textodireccion = findViewById<TextView>(R.id.resultdireccion)
                            textodireccion.text = modelmeteo.Direccion

                            var titulo : TextView = findViewById(R.id.textView)
                            // Read on the first successful poll, before any highlight, so it holds
                            // the layout colour.
                            var colordefault = colorOriginal
                            titulo.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))

                            // The original color is put back after 3 s, which is shorter than the
                            // 5 s poll interval.
                            Handler().postDelayed({ titulo.setTextColor(colordefault) }, 3000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener {
                    }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers["PATH"] = "getmetereologiasbeem"
                    return headers
                }
            }
            queue.add(actualizardireccionsensor)
            // This only posts the next run and returns, so the call stack does not grow with each
            // poll.
            actualizarDatosSensorDireccion()
        }, TIEMPO_DELAY.toLong())
    }
    override fun onBackPressed() {
        var irdialog = Intent(this, MeteorologiaSbeem::class.java)
        startActivity(irdialog)
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // A null token removes every pending callback on this handler; the colour restores use
        // their own Handler instances and still run.
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
