/*
 * Displays the latest CO and CO2 readings from a web service and keeps them refreshing. onCreate
 * sends one immediate POST per gas, then starts two loops on the shared handler that each re-post
 * themselves every 5 s and send another request. Every response is parsed as a JSON array whose
 * first element becomes the shared modelaire, and only the matching gas field is written to its
 * TextView; polled responses also tint the gas label for 3 s. All requests go through one Volley
 * queue, which onDestroy stops after clearing the handler's pending loops.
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

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAire
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelEstadistica3C

class calidad_sbeem : AppCompatActivity() {
    /**
     * Overwritten by every CO and CO2 response, so it holds only the latest one parsed; each
     * callback reads its own field right after assigning it.
     */
    internal lateinit var modelaire: ModelAire
    internal lateinit var modelesta3c: ModelEstadistica3C
    internal lateinit var queue: RequestQueue
    internal lateinit var progressDialog: ProgressDialog
    private val jsonParser = JsonParser()
    private val gson = Gson()
    internal lateinit var bundle: Bundle
    /**
     * Created with the activity on the main thread, so poll runnables and their UI updates run
     * there; both loops post here so onDestroy can clear them together.
     */
    private val handler = Handler()
    // The labels' colours before their first highlight, which every highlight restores.
    private val colorCO2 by lazy { findViewById<TextView>(R.id.textCO2).currentTextColor }
    private val colorCO by lazy { findViewById<TextView>(R.id.textCO).currentTextColor }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calidad_sbeem)

        queue = Volley.newRequestQueue(this)

        // Non-cancelable loading dialog, closed by whichever initial request finishes first,
        // whether it succeeds, fails to parse or gets a network error.
        progressDialog = ProgressDialog(this@calidad_sbeem)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        progressDialog.show()

        val c3 = findViewById<Button>(R.id.btnc3)
        // Reopens this same screen as a new instance and finishes the current one, which restarts
        // the initial load and both polls.
        c3.setOnClickListener {
            val intent = Intent(this@calidad_sbeem, calidad_sbeem::class.java)
            startActivity(intent)
            finish()
        }
        val c1 = findViewById<Button>(R.id.btnc1)
        c1.setOnClickListener {
            val intent = Intent(this@calidad_sbeem, CO2::class.java)
            startActivity(intent)
            finish()
        }
        val c2 = findViewById<Button>(R.id.btnc2)
        c2.setOnClickListener {
            val intent = Intent(this@calidad_sbeem, CO::class.java)
            startActivity(intent)
            finish()
        }
        // One-shot CO fetch for the first display; it shares the dialog with the CO2 request
        // below.
        val request = object : StringRequest(Request.Method.POST,
            getString(R.string.webservice) + "getCalidadSbeemCO.php",
            Response.Listener { response ->
                try {
                    val array = jsonParser.parse(response)

                    // Requires a JSON array with at least one element: an empty array or a
                    // non-array body throws, lands in the catch and still closes the dialog.
                    modelaire = gson.fromJson(array.asJsonArray.get(0), ModelAire::class.java)
                    val tv = findViewById<TextView>(R.id.resultCOG)
                    tv.text = modelaire.Co
                    progressDialog.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            },
            Response.ErrorListener { error -> progressDialog.cancel() }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getcalidadsbeem"
                return params
            }
        }
        queue.add(request)
        val request2 = object : StringRequest(Request.Method.POST,
            getString(R.string.webservice) + "getCalidadSbeemCO2.php",
            Response.Listener { response ->

                try {
                    val array = jsonParser.parse(response)

                    modelaire = gson.fromJson(array.asJsonArray.get(0), ModelAire::class.java)
                    val tv = findViewById<TextView>(R.id.resultCCO2G)
                    tv.text = modelaire.Co2
                    progressDialog.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            },
            Response.ErrorListener { error -> progressDialog.cancel() }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getcalidadsbeem"
                return params
            }
        }
        queue.add(request2)
        // Start the polls; their first requests fire 5 s from now whether or not the initial
        // requests have answered.
        actualizarDatosSensorCO()
        actualizarDatosSensorCO2()
    }

    /**
     * Schedules one CO2 fetch 5 s ahead, and that runnable calls this method again, giving a
     * request about every 5 s until onDestroy clears the handler. The next request does not wait
     * for the previous answer, and errors are ignored so the loop keeps going.
     */
    internal fun actualizarDatosSensorCO2() {
        handler.postDelayed({
            val request3 = object : StringRequest(Request.Method.POST,
                getString(R.string.webservice) + "getCalidadSbeemCO2.php",
                Response.Listener { response ->
                    try {
                        val array = jsonParser.parse(response)

                        modelaire = gson.fromJson(array.asJsonArray.get(0), ModelAire::class.java)
                        val tv = findViewById<TextView>(R.id.resultCCO2G)
                        tv.text = modelaire.Co2

                        // Briefly highlight the label to signal a refresh
                        val text = findViewById<TextView>(R.id.textCO2)
                        // The colour from before the first tint, so the original is restored. The
                        // highlight lasts 3 s against a 5 s poll, e.g. tinted at 5 s, restored at
                        // 8 s, next refresh at 10 s.
                        val textColor = colorCO2

                        text.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))
                        Handler().postDelayed({ text.setTextColor(textColor) }, 3000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error -> }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getcalidadsbeem"
                    return params
                }
            }
            queue.add(request3)
            // Only posts the next delayed runnable, so the stack does not grow across cycles.
            actualizarDatosSensorCO2()
        }, 5000)
    }

    /**
     * Same cycle as the CO2 loop, for the CO reading and label; the two loops run independently,
     * so their requests and highlights need not line up.
     */
    internal fun actualizarDatosSensorCO() {

        handler.postDelayed({
            val request4 = object : StringRequest(Request.Method.POST,
                getString(R.string.webservice) + "getCalidadSbeemCO.php",
                Response.Listener { response ->

                    try {
                        val array = jsonParser.parse(response)

                        modelaire = gson.fromJson(array.asJsonArray.get(0), ModelAire::class.java)
                        val tv = findViewById<TextView>(R.id.resultCOG)
                        tv.text = modelaire.Co

                        // Briefly highlight the label to signal a refresh
                        val textViewCO = findViewById<TextView>(R.id.textCO)
                        // Read before tinting, so the lazy value holds the label's original colour
                        // even when a refresh arrives while the label is still pink.
                        val textColor = colorCO
                        textViewCO.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))
                        Handler().postDelayed({ textViewCO.setTextColor(textColor) }, 3000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->

                }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getcalidadsbeem"
                    return params
                }
            }
            queue.add(request4)
            actualizarDatosSensorCO()
        }, 5000)
    }

    /**
     * Back opens the inicio screen and closes this one instead of only popping this screen.
     */
    override fun onBackPressed() {
        val home = Intent(this@calidad_sbeem, inicio::class.java)
        startActivity(home)
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
