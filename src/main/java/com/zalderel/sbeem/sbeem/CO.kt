/*
 * Shows live carbon-monoxide data: a line chart of the series, the current reading, and maximum,
 * average and minimum figures, each fetched with a POST to a script under the webservice base URL.
 * onCreate sends the three requests once behind a progress dialog, which the first reply or error
 * to arrive closes. It then starts three self-repeating polls on one main-thread Handler that
 * resend the same requests every 6.6 s, 5 s and 1 s. Each reply is a JSON array whose first
 * element Gson maps into modelaire or modelesta3c, overwriting the earlier value. onDestroy clears
 * that handler and stops the queue.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAire
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelEstadistica3C

import kotlinx.android.synthetic.main.activity_co.*

import java.util.ArrayList
import java.util.HashMap

class CO : AppCompatActivity() {

    internal lateinit var progressDialog: ProgressDialog
    /**
     * Created in onCreate before any request is built; the one-off requests and every poll add to
     * this same queue.
     */
    internal lateinit var queue: RequestQueue
    /**
     * Latest reading; the chart replies and the current-value replies both assign their first
     * array element here.
     */
    internal lateinit var modelaire: ModelAire
    internal lateinit var bundle: Bundle
    /**
     * Shared by all listeners; Volley delivers responses on the main thread, so they never parse
     * at the same time.
     */
    private var jsonParser = JsonParser()
    private var gson = Gson()
    /**
     * Latest statistics, replaced by every reply from getesta3CO.php.
     */
    internal lateinit var modelesta3c: ModelEstadistica3C


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_co)

        queue = Volley.newRequestQueue(this)

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        // The user cannot dismiss it, so every success, parse-failure and network-error path below
        // calls cancel(); later calls after the first are harmless.
        progressDialog.show()

        // finish() removes this screen from the back stack, and its onDestroy then ends the polls.
        btnTablaCO.setOnClickListener(){
            val i= Intent(this, TablaAire::class.java)
            startActivity(i)
            finish()
        }


        // One-off chart request; the same request is rebuilt on every run of
        // actualizarGraficaSensorCO.
        val requestGraficaCO = object : StringRequest(
            Request.Method.POST, getString(R.string.webservice)+"GraficaFullCO.php",
            Response.Listener { response ->
                try {
                    // The cast throws if the body is not a JSON array, and respArray[0] throws on
                    // an empty array; both end in the catch, which still closes the dialog.
                    val respArray = jsonParser.parse(response) as JsonArray
                    // Only the first element is kept here, while the loop below reads every
                    // element for the chart.
                    modelaire = gson.fromJson(respArray[0], ModelAire::class.java)

                    val chart = Co_graph
                    val description = Description()
                    description.text = ""
                    chart.description = description
                    val entries =  ArrayList<Entry>()
                    // The x value is the element's position, not its date; the date string travels
                    // as the entry's data. For example, three elements with Co "4.1", "3.9", "4.0"
                    // give points (0, 4.1), (1, 3.9), (2, 4.0).
                    respArray.forEachIndexed { index, it ->
                        val modelo3c = gson.fromJson(it, ModelAire::class.java)
                        // A non-numeric Co makes toFloat throw NumberFormatException, which
                        // abandons the whole chart update through the catch.
                        val ycoordinate = modelo3c.Co.toFloat()
                        val fecha = modelo3c.fecha
                        entries.add(Entry(index.toFloat(), ycoordinate, fecha))
                    }

                    val lineDataSet = LineDataSet(entries, getString(R.string.monoxido_de_carbono_co))
                    val lineData = LineData(lineDataSet)
                    lineDataSet.color = Color.rgb(252, 1, 107)
                    lineDataSet.lineWidth = 1.5f
                    lineDataSet.setCircleColor(Color.rgb(252, 1, 107))
                    lineDataSet.circleRadius = 1.0f
                    lineDataSet.fillColor = Color.rgb(252, 1, 107)
                    lineDataSet.mode = LineDataSet.Mode.LINEAR
                    lineDataSet.setDrawValues(false)
                    lineDataSet.valueTextSize = 6f
                    lineDataSet.valueTextColor = Color.rgb(2, 15, 151)

                    // Replaces the data set rather than appending to it, so each reply shows
                    // exactly the series it returned; invalidate() forces the redraw.
                    chart.data = lineData
                    chart.invalidate()

                    progressDialog.cancel()

                } catch (e: Exception) {
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            }, Response.ErrorListener {
                progressDialog.cancel()

            }) {

            override fun getHeaders(): MutableMap<String, String> {

                val params = HashMap<String,String>()

                // The only custom header; getParams is not overridden, so the POST carries no form
                // fields.
                params.put("PATH", "getgraficafull")
                return params
            }

        }
        queue.add(requestGraficaCO)

        val requestEsta3CCO = object : StringRequest(
            Request.Method.POST, getString(R.string.webservice)+"getesta3CO.php",
            Response.Listener { response ->
                try {
                    val respArray = jsonParser.parse(response) as JsonArray
                    // Only the first element of the statistics array is read; any others are
                    // ignored.
                    modelesta3c = gson.fromJson(respArray[0], ModelEstadistica3C::class.java)

                    resultsupeCO.text = modelesta3c.MaximoCo
                    resultproCO.text = modelesta3c.PromedioCo
                    resultInfeCO.text = modelesta3c.MinimoCo

                    progressDialog.cancel()

                } catch (e: Exception) {
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            }, Response.ErrorListener {
                progressDialog.cancel()

            }) {

            override fun getHeaders(): MutableMap<String, String> {

                val params = HashMap<String,String>()

                params.put("PATH", "getEstadistica3c")
                return params
            }

        }
        queue.add(requestEsta3CCO)

        val request = object : StringRequest(
            Request.Method.POST, getString(R.string.webservice)+"getCalidadSbeemCO.php",
            Response.Listener { response ->
                try {
                    // The same parsing rules as the chart reply apply: a non-array body or an
                    // empty array goes to the catch.
                    val respArray = jsonParser.parse(response) as JsonArray
                    modelaire = gson.fromJson(respArray[0], ModelAire::class.java)

                    resultco.text = modelaire.Co


                    progressDialog.cancel()

                } catch (e: Exception) {
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            }, Response.ErrorListener {

                progressDialog.cancel()
            }) {

            override fun getHeaders(): MutableMap<String, String> {

                val params = HashMap<String, String>()

                params.put("PATH", "getcalidadsbeem")
                return params
            }
        }

        queue.add(request)

        // Each poll waits its own delay before its first request, so none of them repeats the
        // one-off requests above at once.
        actualizarGraficaSensorCO()
        actualizarDatoseEstadisticosCO()
        actualizarDatosSensorCO()
    }

    /**
     * Created on the main thread while the activity is built, so posted runnables run there and
     * may touch views.
     */
    private val handler = Handler()

    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { textView.currentTextColor }

    /**
     * Each run queues a fresh chart request and then posts the next run, so a request goes out
     * every 6600 ms whether or not the last reply arrived; replies here never touch the progress
     * dialog.
     */
    fun actualizarGraficaSensorCO(){
            handler.postDelayed(Runnable {
                val requestGraficaCO = object : StringRequest(
                    Request.Method.POST, getString(R.string.webservice)+"GraficaFullCO.php",
                    Response.Listener { response ->
                        try {
                            val respArray = jsonParser.parse(response) as JsonArray
                            modelaire = gson.fromJson(respArray[0], ModelAire::class.java)

                            val chart = Co_graph
                            val description = Description()
                            description.text = ""
                            chart.description = description
                            val entries =  ArrayList<Entry>()
                            respArray.forEachIndexed { index, it ->
                                val modelo3c = gson.fromJson(it, ModelAire::class.java)
                                val ycoordinate = modelo3c.Co.toFloat()
                                val fecha = modelo3c.fecha
                                entries.add(Entry(index.toFloat(), ycoordinate, fecha))
                            }

                            val lineDataSet = LineDataSet(entries, getString(R.string.monoxido_de_carbono_co))
                            val lineData = LineData(lineDataSet)
                            lineDataSet.color = Color.rgb(252, 1, 107)
                            lineDataSet.lineWidth = 1.5f
                            lineDataSet.setCircleColor(Color.rgb(252, 1, 107))
                            lineDataSet.circleRadius = 1.0f
                            lineDataSet.fillColor = Color.rgb(252, 1, 107)
                            lineDataSet.mode = LineDataSet.Mode.LINEAR
                            lineDataSet.setDrawValues(false)
                            lineDataSet.valueTextSize = 6f
                            lineDataSet.valueTextColor = Color.rgb(2, 15, 151)

                            chart.data = lineData
                            chart.invalidate()

                        } catch (e: Exception) {
                            // Errors are only logged and network failures are ignored; the next
                            // run retries.
                            e.printStackTrace()
                        }
                    }, Response.ErrorListener {

                    }) {

                    override fun getHeaders(): MutableMap<String, String> {

                        val params = HashMap<String,String>()

                        params.put("PATH", "getgraficafull")
                        return params
                    }

                }
                queue.add(requestGraficaCO)
                // Not a nested call stack: it only posts another delayed runnable and returns.
                actualizarGraficaSensorCO()
            }, 6600)
    }

    /**
     * Polls the current reading every 5000 ms by the same self-posting pattern and marks each
     * successful update with a short colour change.
     */
    fun actualizarDatosSensorCO(){
        handler.postDelayed(Runnable {
            val request = object : StringRequest(
                Request.Method.POST, getString(R.string.webservice)+"getCalidadSbeemCO.php",
                Response.Listener { response ->
                    try {
                        val respArray = jsonParser.parse(response) as JsonArray
                        modelaire = gson.fromJson(respArray[0], ModelAire::class.java)

                        resultco.text = modelaire.Co

                        // Briefly highlight the label to signal that the reading was refreshed
                        val colortexto = colorOriginal
                        // The colour changes only after resultco has been updated, so a failed
                        // parse leaves the label as it was.
                        textView.setTextColor(ContextCompat.getColor(this@CO,R.color.md_pink_A400))
                        // A new Handler on the main looper; it posts outside the shared handler.
                        Handler().postDelayed({
                            // Restores the colour the label had before any highlight, even when
                            // a second reply arrives within these 3 s.
                            textView.setTextColor(colortexto)
                        }, 3000)

                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }, Response.ErrorListener {

                   }) {

                override fun getHeaders(): MutableMap<String, String> {

                    val params = HashMap<String, String>()

                    params.put("PATH", "getcalidadsbeem")
                    return params
                }
            }

            queue.add(request)
            // Posts the next 5 s run immediately after queueing, so slow replies can overlap with
            // newer requests.
            actualizarDatosSensorCO()
        }, 5000)
    }

    /**
     * Polls the statistics every 1000 ms, the fastest of the three loops, rewriting all three
     * labels on each reply.
     */
    fun actualizarDatoseEstadisticosCO(){
        handler.postDelayed(Runnable {
            val requestEsta3CCO = object : StringRequest(
                Request.Method.POST, getString(R.string.webservice)+"getesta3CO.php",
                Response.Listener { response ->
                    try {
                        val respArray = jsonParser.parse(response) as JsonArray
                        modelesta3c = gson.fromJson(respArray[0], ModelEstadistica3C::class.java)

                        // The fields are assigned as text without conversion, so they show
                        // whatever the server sent.
                        resultsupeCO.text = modelesta3c.MaximoCo
                        resultproCO.text = modelesta3c.PromedioCo
                        resultInfeCO.text = modelesta3c.MinimoCo


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener {

                }) {

                override fun getHeaders(): MutableMap<String, String> {

                    val params = HashMap<String, String>()

                    params.put("PATH", "getEstadistica3c")
                    return params
                }

            }
            queue.add(requestEsta3CCO)
            // Posts the next run as soon as this request is queued, without waiting for its reply.
            actualizarDatoseEstadisticosCO()
        }, 1000)
    }


    override fun onBackPressed() {
        // Back always opens calidad_sbeem instead of returning to the previous screen, and
        // finish() closes this one.
        startActivity(Intent(this, calidad_sbeem::class.java))
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // Passing null removes every runnable and message posted to this handler, which breaks all
        // three self-posting chains.
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
