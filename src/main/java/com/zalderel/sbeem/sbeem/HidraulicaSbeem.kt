/*
 * Shows a water temperature fetched from the web service and keeps it refreshed. onCreate builds
 * one Volley queue, shows a blocking progress dialog and sends a first POST whose response fills
 * the result label and closes the dialog. It then starts a handler loop that repeats the same
 * request every five seconds and briefly recolours a label after each successful parse. The queue
 * and handler serve both paths, and onDestroy clears the loop and stops the queue.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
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
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAgua

class HidraulicaSbeem : AppCompatActivity() {// variable modelo
    /**
     * Assigned only inside the response listeners, so reading it before the first successful parse
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var modelhidraulica: ModelAgua
    internal lateinit var queue: RequestQueue
    internal lateinit var progressDialog: ProgressDialog
    internal lateinit var bundle: Bundle
    private var jsonParser = JsonParser()
    private var gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hidraulica_sbeem)

        //inicializamos la cola para que funcionen los request a la web
        queue = Volley.newRequestQueue(this)

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        // Not cancelable, so the user cannot dismiss it; it closes only through the cancel() calls
        // in the success, parse-failure and network-error paths of the first request.
        progressDialog.show()

        val Tempehidraulica2o: Button = findViewById(R.id.btnhh1)

        Tempehidraulica2o.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@HidraulicaSbeem, tempeH20::class.java)

                startActivity(intent)
                finish()
            }
        })

        val inicio_hidraulica: Button = findViewById(R.id.btmM1iniciohidraulica)

        inicio_hidraulica.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Starts a fresh copy of this screen and finishes the current one, so the new
                // instance runs onCreate again with a new dialog, first request and poll loop.
                val intent = Intent(this@HidraulicaSbeem, HidraulicaSbeem::class.java)
                startActivity(intent)
                finish()
            }
        })

        val requestH2o: StringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getHidraulicaSbeem.php",
            Response.Listener { response ->
                try {

                    // A body that is not a JSON array fails this cast, and an empty array makes
                    // get(0) throw; both are caught below, which still closes the dialog.
                    var jsonArray = jsonParser.parse(response) as JsonArray

                    //modelo es igual al array 0
                    modelhidraulica = gson.fromJson(jsonArray.get(0), ModelAgua::class.java)

                    //alli se inserta el valor del campo temperaturaH2O del modelo con la funcion result
                    val result_temp = findViewById<TextView>(R.id.resulthh2o)
                    result_temp.setText(modelhidraulica.TemperaturaH2O)

                    progressDialog.cancel()

                } catch (e: Exception) {
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            },
            Response.ErrorListener {
                progressDialog.cancel()
            }) {


            @Throws(AuthFailureError::class)
            public override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("PATH", "gethidraulicaiasbeem")

                return headers
            }

        }

        queue.add(requestH2o)

        // Called once here; after that the loop keeps itself going from inside run.
        actualizarDatosSensoresHidraulica()

    }

    /**
     * Created with no Looper argument, so it uses the main thread's looper, where the activity is
     * built.
     */
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.tempe_hidraulica_f).currentTextColor }

    // Consulta el sensor cada 5 segundos y resalta el valor recibido
    private fun actualizarDatosSensoresHidraulica() {

        // Each run sends a request and reschedules itself without waiting for the reply, so the
        // first poll fires 5 s after onCreate and later ones about every 5 s; replies slower than
        // that can overlap.
        handler.postDelayed(object : Runnable {
            override fun run() {
                /*****TEMPERATURA H2O*****/

                val requestH2o: StringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getHidraulicaSbeem.php",
                    Response.Listener { response ->
                        try {

                            var jsonArray = jsonParser.parse(response) as JsonArray

                            //modelo es igual al array 0
                            modelhidraulica = gson.fromJson(jsonArray.get(0), ModelAgua::class.java)

                            //alli se inserta el valor del campo temperaturaH2O del modelo con la funcion result
                            val result_temp = findViewById<TextView>(R.id.resulthh2o)
                            result_temp.setText(modelhidraulica.TemperaturaH2O)


                            val animar_tempe=findViewById<TextView>(R.id.tempe_hidraulica_f)

                            // The lazy value is read once, at the first highlight, before the pink
                            // is applied; later highlights that start while one is still pink
                            // therefore restore the original colour rather than pink.
                            val color= colorOriginal
                            animar_tempe.setTextColor(ContextCompat.getColor(this@HidraulicaSbeem, R.color.md_pink_A400))

                            // Restores the colour after 3000 ms, so the highlight lasts 3 s of
                            // each 5 s cycle.
                            Handler().postDelayed({
                                animar_tempe.setTextColor(color)

                            }, 3000)



                        } catch (e: Exception) {
                            // Parse failures in the loop are only logged, and network errors are
                            // ignored; either way the next poll is still scheduled.
                            e.printStackTrace()

                        }
                    },
                    Response.ErrorListener {

                    }) {


                    @Throws(AuthFailureError::class)
                    public override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers.put("PATH", "gethidraulicaiasbeem")

                        return headers
                    }

                }

                queue.add(requestH2o)

                actualizarDatosSensoresHidraulica()
            }
        }, 5000)

    }

    override fun onBackPressed() {
        // Back opens the hidraulica screen and finishes this one instead of returning to the
        // previous screen.
        startActivity(Intent(this, hidraulica::class.java))
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
