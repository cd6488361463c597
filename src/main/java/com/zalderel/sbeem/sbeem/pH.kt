/*
 * Shows pH readings from a remote web service: a line chart of the series, the latest value, and
 * maximum, average and minimum statistics. On creation it sends one POST of each of the three
 * kinds through a shared Volley queue while a non-cancelable progress dialog is showing, then
 * starts three self-rescheduling loops on a shared Handler that repeat the same requests every 5,
 * 10 and 66 seconds. Each response is parsed as a JSON array with Gson. Its first element, or for
 * the chart every element, is mapped onto model objects and written into views. onDestroy clears
 * the Handler and stops the queue, which ends the loops.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelEstadistica1M
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelMeteo

class pH : AppCompatActivity() {

    /**
     * Single Volley queue shared by the start-up requests and all three polling loops; onDestroy
     * stops it.
     */
    internal lateinit var queue: RequestQueue
    /**
     * Shown once in onCreate and cancelled by the first of the three start-up requests to finish,
     * whether it succeeds, fails to parse or errors.
     */
    internal lateinit var progressDialog: ProgressDialog
    internal lateinit var bundle: Bundle
    private var jsonParser = JsonParser()
    private var gson = Gson()
    /**
     * Overwritten with the first array element by both the chart and the current-value responses;
     * only the current-value path reads it back.
     */
    internal lateinit var modelmeteo: ModelMeteo
    /**
     * Holds the latest statistics record, replaced on each statistics response.
     */
    internal lateinit var modelesta1m: ModelEstadistica1M
    /**
     * Main-thread Handler that runs all three polling loops; onDestroy removes everything posted
     * to it.
     */
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.resultph).currentTextColor }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p_h)

        queue = Volley.newRequestQueue(this)

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        progressDialog.show()

        // Opening the table screen also finishes this one, so onDestroy runs and the polls stop.
        findViewById<Button>(R.id.btnTablaph).setOnClickListener {
            val intent = Intent(this@pH, TablaPh::class.java)
            startActivity(intent)
            finish()
        }

        // POST with an empty body; the endpoint is chosen by the URL together with the PATH header
        // from getHeaders.
        val graficaRequest = object : StringRequest(Method.POST, getString(R.string.webservice)+"GraficaFullPH.php", Response.Listener { s ->
            try {
                // The cast throws if the top level isn't an array, and get(0) below throws on an
                // empty array; both land in the catch, which leaves the chart as it was and only
                // closes the dialog.
                val array = jsonParser.parse(s) as JsonArray
                modelmeteo = gson.fromJson(array.get(0), ModelMeteo::class.java)
                val lineChart = findViewById<LineChart>(R.id.ph_graph)
                val decripcion = Description()
                decripcion.text = ""
                lineChart.description = decripcion

                val values = ArrayList<Entry>()
                // X positions are array indexes, not times: three elements become x = 0, 1, 2, and
                // each point carries its fecha as the entry's data object.
                var contador = 0
                for (element in array) {
                    val meteo = gson.fromJson(element, ModelMeteo::class.java)
                    // An exception from any element aborts the whole update, so the chart gets
                    // either every point or none.
                    val data = meteo.ph.toFloat()
                    val fecha = meteo.fecha

                    values.add(Entry(contador.toFloat(), data, fecha))
                    contador++
                }

                val set = LineDataSet(values, getString(R.string.ph_lluvia))
                // LineData holds this same set object, so the styling applied after this line
                // still shows when the chart draws.
                var dataSets = LineData(set)
                set.color = Color.rgb(252, 1, 107)
                set.lineWidth = 1.5f
                set.setCircleColor(Color.rgb(252, 1, 107))
                set.circleRadius = 1.0f
                set.fillColor = Color.rgb(252, 1, 107)
                set.mode = LineDataSet.Mode.LINEAR
                set.setDrawValues(false)
                set.valueTextSize = 6f
                set.valueTextColor = Color.rgb(2, 15, 151)

                lineChart.data = dataSets

                // Forces a redraw with the new data; without it the chart would keep showing the
                // old frame until something else redraws it.
                lineChart.invalidate()
                progressDialog.cancel()

            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog.cancel()
            }
        }, Response.ErrorListener { _ ->
            progressDialog.cancel()
        }) {
            // The only header sent; its value differs for each of the three endpoints, and the
            // polling copies reuse the same values.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getgraficafull"
                return params
            }
        }
        queue.add(graficaRequest)

        val estadisticaRequest = object : StringRequest(Method.POST, getString(R.string.webservice)+"getesta1PH.php", Response.Listener { s ->
            try {
                val array = jsonParser.parse(s) as JsonArray
                modelesta1m = gson.fromJson(array.get(0), ModelEstadistica1M::class.java)
                // Only the first record of the statistics array is used, and its fields go into
                // the labels as they arrive.
                findViewById<TextView>(R.id.resultsupePH).text = modelesta1m.Maximoph
                findViewById<TextView>(R.id.resultproPH).text = modelesta1m.Promedioph
                findViewById<TextView>(R.id.resultInfePH).text = modelesta1m.Minimoph

                progressDialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog.cancel()
            }
        }, Response.ErrorListener { _ ->
            progressDialog.cancel()
        }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getEstadistica1m"
                return params
            }
        }
        queue.add(estadisticaRequest)

        val meteoRequest = object : StringRequest(Method.POST, getString(R.string.webservice)+"getMeteorologiaSbeemph.php", Response.Listener { s ->
            try {
                val array = jsonParser.parse(s) as JsonArray
                modelmeteo = gson.fromJson(array.get(0), ModelMeteo::class.java)
                findViewById<TextView>(R.id.resultph).text = modelmeteo.ph
                progressDialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog.cancel()
            }
        }, Response.ErrorListener { _ ->
            progressDialog.cancel()
        }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getmetereologiasbeem"
                return params
            }
        }
        queue.add(meteoRequest)

        // Each loop's first run fires only after its full delay (5 s, 66 s, 10 s), so until then
        // the screen shows what the start-up requests above returned.
        actualizarDatosSensorPH()
        actualizarGraficaSensorPH()
        actualizarDatoseEstadisticosPH()
    }// Fin onCreate()

    // Reloads the chart every 66 seconds and schedules itself again
    fun actualizarGraficaSensorPH(){
        // The body runs on the main thread after 66 s. The next run is scheduled when the request
        // is queued, not when it answers, so a slow server can have several chart requests in
        // flight, and the last response to arrive wins.
        handler.postDelayed({

            val graficaRequest = object : StringRequest(Method.POST, getString(R.string.webservice)+"GraficaFullPH.php",
                    Response.Listener { s ->
                        try {

                            val array = jsonParser.parse(s) as JsonArray
                            modelmeteo = gson.fromJson(array.get(0), ModelMeteo::class.java)
                            val lineChart = findViewById<LineChart>(R.id.ph_graph)
                            val decripcion = Description()
                            decripcion.text = ""
                            lineChart.description = decripcion

                            val values = ArrayList<Entry>()
                            var contador = 0
                            for (element in array) {
                                val meteo = gson.fromJson(element, ModelMeteo::class.java)
                                val data = meteo.ph.toFloat()
                                val fecha = meteo.fecha
                                values.add(Entry(contador.toFloat(), data, fecha))
                                contador++
                            }

                            val set = LineDataSet(values, getString(R.string.ph_lluvia))
                            var dataSets = LineData(set)
                            set.color = Color.rgb(252, 1, 107)
                            set.lineWidth = 1.5f
                            set.setCircleColor(Color.rgb(252, 1, 107))
                            set.circleRadius = 1.0f
                            set.fillColor = Color.rgb(252, 1, 107)
                            set.mode = LineDataSet.Mode.LINEAR
                            set.setDrawValues(false)
                            set.valueTextSize = 6f
                            set.valueTextColor = Color.rgb(2, 15, 151)

                            lineChart.data = dataSets
                            lineChart.invalidate()

                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, Response.ErrorListener { _ ->
            }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getgraficafull"
                    return params
                }
            }
            queue.add(graficaRequest)
            // Posts the next run from inside this one and returns at once, so the stack does not
            // grow; the loop ends only when onDestroy clears the handler. Errors and bad data are
            // ignored, and the next cycle simply tries again.
            actualizarGraficaSensorPH()
        },66000)
    }

    // Refreshes the current pH every 5 seconds, briefly highlighting the value
    fun actualizarDatosSensorPH() {

        handler.postDelayed({
            // Same request as the start-up current-value call, but it neither touches the progress
            // dialog nor reports errors.
            val requestMeteo = object : StringRequest(Method.POST, getString(R.string.webservice)+"getMeteorologiaSbeemph.php",
                    Response.Listener { s ->
                        try {
                            val array = jsonParser.parse(s) as JsonArray
                            modelmeteo = gson.fromJson(array.get(0), ModelMeteo::class.java)
                            findViewById<TextView>(R.id.resultph).text = modelmeteo.ph
                            val view = findViewById<TextView>(R.id.resultph)
                            // Reading the lazy colour here, before the pink is set, is what
                            // captures the normal colour on the first cycle; each later cycle
                            // reuses that stored value.
                            val oldColors = colorOriginal
                            view.setTextColor(ContextCompat.getColor(this@pH, R.color.md_pink_A400))
                            // Restores the colour from before any highlight after 3 s. With the 5
                            // s cycle, the value shows pink for 3 s and normal for about 2 s.
                            Handler().postDelayed({ view.setTextColor(oldColors) },3000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, Response.ErrorListener { _ ->
            }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getmetereologiasbeem"
                    return params
                }
            }
            queue.add(requestMeteo)

            // Schedules the next 5 s cycle as soon as this request is queued, independent of
            // whether the previous response has arrived.
            actualizarDatosSensorPH()
        }, 5000)

    }

    // Refreshes the maximum, average and minimum values every 10 seconds
    fun actualizarDatoseEstadisticosPH() {
        // Runs every 10 s, independent of the other two loops; each result overwrites the three
        // labels first filled by the start-up statistics request.
        handler.postDelayed({
            val estadisticaRequest1m = object : StringRequest(Method.POST, getString(R.string.webservice)+"getesta1PH.php",
                    Response.Listener { s ->
                        try {
                            val array = jsonParser.parse(s) as JsonArray
                            modelesta1m = gson.fromJson(array.get(0), ModelEstadistica1M::class.java)
                            findViewById<TextView>(R.id.resultsupePH).text = modelesta1m.Maximoph
                            findViewById<TextView>(R.id.resultproPH).text = modelesta1m.Promedioph
                            findViewById<TextView>(R.id.resultInfePH).text = modelesta1m.Minimoph
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, Response.ErrorListener { _ ->
            }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getEstadistica1m"
                    return params
                }
            }
            queue.add(estadisticaRequest1m)

            // Same self-rescheduling pattern as the other loops; a failed response leaves the
            // labels at their last values.
            actualizarDatoseEstadisticosPH()
        }, 10000)
    }

    /**
     * Goes explicitly to MeteorologiaSbeem and finishes this screen, instead of returning to
     * whatever screen opened this one.
     */
    override fun onBackPressed() {
        val intent = Intent(this, MeteorologiaSbeem::class.java)
        startActivity(intent)
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
