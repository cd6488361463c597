/*
 * Shows carbon dioxide readings from a web service: a line chart of the full series, three summary
 * figures and the latest value. onCreate sends one POST to each of three endpoints, and each
 * endpoint is told which query to run by a PATH header. It then starts three polling loops that
 * repeat the same requests on a shared Handler at fixed intervals. Every response is parsed as a
 * JSON array, mapped to ModelAire or ModelEstadistica3C with Gson, kept in shared fields and
 * written to views. onDestroy clears the Handler and stops the queue, which ends the loops.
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

import com.android.volley.AuthFailureError
import com.android.volley.Request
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
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAire
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelEstadistica3C

class CO2 : AppCompatActivity() {

    /**
     * Created in onCreate before any request is added. Every request on this screen, initial or
     * polled, goes through it.
     */
    internal lateinit var queue: RequestQueue
    /**
     * Shown once in onCreate. Each of the three initial response and error listeners cancels it,
     * so it closes as soon as the first of those requests completes or fails, whichever comes
     * first.
     */
    internal lateinit var progressDialog: ProgressDialog
    /**
     * Overwritten both by chart responses (with the first item of the series) and by latest-value
     * responses, so what it holds depends on which response arrived last.
     */
    internal lateinit var modelaire: ModelAire
    /**
     * Overwritten by each statistics response before its three figures are written to the labels.
     */
    internal lateinit var modelesta3c: ModelEstadistica3C
    internal lateinit var bundle: Bundle

    /**
     * One parser and one Gson instance are shared by all six response listeners, which Volley
     * delivers on the main thread.
     */
    private var jsonParser = JsonParser()
    private var gson = Gson()
    /**
     * Built with the thread that constructs the activity (the main thread), so the polling
     * runnables posted here run on the UI thread and may call findViewById and getString directly.
     */
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.textView).currentTextColor }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_co2)
        queue = Volley.newRequestQueue(this)

        //ProgressDialog
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        // Not cancelable, so the user can't dismiss it; only the request callbacks below close it.
        progressDialog.show()

        //Bt tabla aire
        val back = findViewById<Button>(R.id.btnCo2)
        // Opens the CO2 table screen and finishes this one, which also reaches onDestroy and so
        // ends the polling.
        back.setOnClickListener {
            val tabla = Intent(this@CO2, TablaAireCo2::class.java)
            startActivity(tabla)
            finish()
        }

        //Datos para la gráfica
        var url: String

        /*******************************************************************
         * Grafica Sensor CO2
         */
        url = getString(R.string.webservice) + "GraficaFullCO2.php"
        // A POST with no body; the endpoint selects its query from the PATH header set in
        // getHeaders. Parse, cast and number failures are caught and only printed, which leaves
        // the chart as it was while still closing the dialog.
        val stringRequest = object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    try {

                        //creamos un JsonArray
                        val ArrayGrafCO2 = jsonParser.parse(response) as JsonArray
                        // Indexing [0] throws on an empty array, so an empty series lands in the
                        // catch and draws nothing.
                        val data = gson.fromJson(ArrayGrafCO2[0], ModelAire::class.java)

                        modelaire = data
                        val mChart = findViewById<LineChart>(R.id.Co2_graph)

                        // no description text
                        val des = Description()
                        des.text = ""
                        mChart.description = des

                        // X is the item's position in the array, not its time: a three-item
                        // response gives points at x = 0, 1 and 2, and each point carries its
                        // fecha as the entry's data object.
                        val entries = ArrayList<Entry>()
                        //LLenar datos
                        for (i in 0 until ArrayGrafCO2.size()) {
                            val item = gson.fromJson(ArrayGrafCO2[i], ModelAire::class.java)

                            // parseFloat throws on text that is not a number, which aborts the
                            // whole chart update, not just this point.
                            val valtemp = java.lang.Float.parseFloat(item.Co2)
                            val fecha = item.fecha

                            //insertamos las entradas en la gráfica
                            entries.add(Entry(i.toFloat(), valtemp, fecha))
                        }

                        val set1 = LineDataSet(entries, getString(R.string.dioxido_de_carbono_co2))
                        val lineData = LineData(set1)
                        set1.color = Color.rgb(252, 1, 107)
                        set1.lineWidth = 1.5f
                        set1.setCircleColor(Color.rgb(252, 1, 107))
                        set1.circleRadius = 1f
                        set1.fillColor = Color.rgb(252, 1, 107)
                        set1.mode = LineDataSet.Mode.LINEAR
                        // With values hidden, the text size and colour set next only show if value
                        // drawing is turned back on.
                        set1.setDrawValues(false)
                        set1.valueTextSize = 6f
                        set1.valueTextColor = Color.rgb(2, 15, 151)

                        // Replaces whatever series the chart showed before; invalidate then
                        // redraws it.
                        mChart.data = lineData
                        mChart.invalidate()

                        progressDialog.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        progressDialog.cancel()
                    }
                },
                Response.ErrorListener { progressDialog.cancel() }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                // Sent as a request header, not a form parameter; each endpoint here is paired
                // with its own PATH value.
                params["PATH"] = "getgraficafull"
                return params
            }
        }
        //Hacemos la peticion
        queue.add(stringRequest)
        /*******************************************************************
         * fin de la peticion para la Grafica Sensor CO2
         */

        /*******************************************************************
         * Estadistica 3C
         */
        url = getString(R.string.webservice) + "getesta3CO2.php"
        // Second initial request, to the statistics endpoint; it shares the loading dialog with
        // the other two requests.
        val stringRequest2 = object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    try {

                        val ArrayeStaCO2 = jsonParser.parse(response) as JsonArray
                        // Only the first element is read; it supplies the maximum, average and
                        // minimum for the three labels.
                        val data = gson.fromJson(ArrayeStaCO2[0], ModelEstadistica3C::class.java)

                        modelesta3c = data

                        //Mostramos los datos
                        val compara1 = findViewById<TextView>(R.id.resultsupeCO23)
                        // The fields are strings and are shown exactly as received, with no
                        // formatting.
                        compara1.text = modelesta3c.MaximoCo2

                        val compara2 = findViewById<TextView>(R.id.resultproCO25)
                        compara2.text = modelesta3c.PromedioCo2

                        val compara3 = findViewById<TextView>(R.id.resultInfeCO24)
                        compara3.text = modelesta3c.MinimoCo2

                        progressDialog.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        progressDialog.cancel()
                    }
                },
                Response.ErrorListener { progressDialog.cancel() }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getEstadistica3c"
                return params
            }
        }
        //Hacemos la peticion
        queue.add(stringRequest2)
        /*******************************************************************
         * fin para la Estadistica 3C
         */

        /*******************************************************************
         * Ultimo dato obtenido del sensor CO2
         */
        url = getString(R.string.webservice) + "getCalidadSbeemCO2.php"
        // Third initial request, for the latest reading; actualizarDatosSensorCO2 reuses the same
        // URL and PATH value.
        val stringRequest3 = object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    try {
                        //creamos un JsonArray
                        val ArrayEId = jsonParser.parse(response) as JsonArray
                        // Only the first element is used, and its Co2 string goes into the value
                        // label.
                        val data = gson.fromJson(ArrayEId[0], ModelAire::class.java)

                        modelaire = data
                        //Mostramos los datos
                        val co2 = findViewById<TextView>(R.id.resultco22)
                        co2.text = modelaire.Co2
                        progressDialog.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        progressDialog.cancel()
                    }
                },
                Response.ErrorListener { progressDialog.cancel() }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getcalidadsbeem"
                return params
            }
        }
        //Hacemos la peticion
        queue.add(stringRequest3)
        /*******************************************************************
         * fin para mostrar el ultimo dato del sensor CO2
         */
        actualizarGraficaSensorCO2()
        // Each call posts its first run after its own delay, so polling starts 6.6 s, 1 s and 5 s
        // after onCreate, on top of the initial requests above.
        actualizarDatoseEstadisticosCO2()
        actualizarDatosSensorCO2()
    }

    /**
     * After 6600 ms it sends the same chart request as onCreate. It then calls itself, which only
     * posts the next run, so the loop repeats every 6600 ms without growing the stack.
     */
    fun actualizarGraficaSensorCO2() {
        handler.postDelayed({
            //Mostrar grafica
            val urlGraf = getString(R.string.webservice) + "GraficaFullCO2.php"
            // Same parsing and styling as the initial chart request, but without the dialog.
            // Errors are ignored, and the next poll still runs because the scheduling does not
            // depend on the response.
            val stringRequest0 = object : StringRequest(Request.Method.POST, urlGraf,
                    Response.Listener { response ->
                        try {

                            //creamos un JsonArray
                            val ArrayGrafCO2 = jsonParser.parse(response) as JsonArray
                            val data = gson.fromJson(ArrayGrafCO2[0], ModelAire::class.java)
                            modelaire = data
                            val mChart = findViewById<LineChart>(R.id.Co2_graph)

                            // no description text
                            val des = Description()
                            des.text = ""
                            mChart.description = des

                            val entries = ArrayList<Entry>()
                            //LLenar datos
                            for (i in 0 until ArrayGrafCO2.size()) {
                                val item = gson.fromJson(ArrayGrafCO2[i], ModelAire::class.java)

                                val valtemp = java.lang.Float.parseFloat(item.Co2)
                                val fecha = item.fecha

                                //insertamos las entradas en la gráfica
                                entries.add(Entry(i.toFloat(), valtemp, fecha))
                            }

                            val set1 = LineDataSet(entries, getString(R.string.dioxido_de_carbono_co2))
                            val lineData = LineData(set1)
                            set1.color = Color.rgb(252, 1, 107)
                            set1.lineWidth = 1.5f
                            set1.setCircleColor(Color.rgb(252, 1, 107))
                            set1.circleRadius = 1f
                            set1.fillColor = Color.rgb(252, 1, 107)
                            set1.mode = LineDataSet.Mode.LINEAR
                            set1.setDrawValues(false)
                            set1.valueTextSize = 6f
                            set1.valueTextColor = Color.rgb(2, 15, 151)

                            mChart.data = lineData
                            mChart.invalidate()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { })
            {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getgraficafull"
                    return params
                }
            }
            //Hacemos la peticion
            queue.add(stringRequest0)
            // Rescheduled right after the request is added rather than after its response, so a
            // slow server can have several chart requests in flight at once.
            actualizarGraficaSensorCO2()
        }, 6600)
    }

    /**
     * Every 5000 ms it refreshes the latest value and briefly highlights the R.id.textView label
     * each time a response is shown.
     */
    fun actualizarDatosSensorCO2() {
        handler.postDelayed({
            //Ultimo dato obtenido
            val urlDato = getString(R.string.webservice) + "getCalidadSbeemCO2.php"
            val stringRequestDato = object : StringRequest(Request.Method.POST, urlDato,
                    Response.Listener { response ->
                        try {
                            //creamos un JsonArray
                            val ArrayEId = jsonParser.parse(response) as JsonArray
                            // Any parse failure, including an empty array, skips both the value
                            // update and the highlight.
                            val data = gson.fromJson(ArrayEId[0], ModelAire::class.java)

                            modelaire = data
                            //Mostramos el dato en un TextView
                            val dato = findViewById<TextView>(R.id.resultco22)
                            dato.text = modelaire.Co2
                            //Animación dato Sensor CO2
                            val dato00 = findViewById<TextView>(R.id.textView)
                            // The color from before the first highlight, so the delayed call can
                            // restore it.
                            val originalColor = colorOriginal
                            // The highlight follows each successful response. It is reverted 3000
                            // ms later, which is normally before the next poll at 5000 ms.
                            dato00.setTextColor(ContextCompat.getColor(this@CO2, R.color.md_pink_A400))
                            // Restores the originalColor captured above rather than the label's
                            // current colour, which would still be the highlight colour if two
                            // highlights overlapped.
                            Handler().postDelayed({ dato00.setTextColor(originalColor) }, 3000)
                            /* FIN */
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { })
            {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getcalidadsbeem"
                    return params
                }
            }
            //Hacemos la peticion al dato
            queue.add(stringRequestDato)

            // Runs on every tick, whether or not the request succeeds.
            actualizarDatosSensorCO2()
        }, 5000)
    }

    /**
     * Refreshes the three statistics every 1000 ms, the shortest of the three intervals. A
     * response that fails or can't be parsed leaves the previous figures on screen.
     */
    fun actualizarDatoseEstadisticosCO2() {
        handler.postDelayed({
            val url54 = getString(R.string.webservice) + "getesta3CO2.php"
            val stringRequest1 = object : StringRequest(Request.Method.POST, url54,
                    Response.Listener { response ->
                        try {
                            val ArrayeStaCO2 = jsonParser.parse(response) as JsonArray
                            val data = gson.fromJson(ArrayeStaCO2[0], ModelEstadistica3C::class.java)

                            modelesta3c = data

                            //Mostramos los datos
                            val compara1 = findViewById<TextView>(R.id.resultsupeCO23)
                            compara1.text = modelesta3c.MaximoCo2

                            val compara2 = findViewById<TextView>(R.id.resultproCO25)
                            compara2.text = modelesta3c.PromedioCo2

                            val compara3 = findViewById<TextView>(R.id.resultInfeCO24)
                            compara3.text = modelesta3c.MinimoCo2

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { })
            {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["PATH"] = "getEstadistica3c"
                    return params
                }
            }
            //Hacemos la peticion
            queue.add(stringRequest1)

            actualizarDatoseEstadisticosCO2()
        }, 1000)

    }

    /**
     * Goes to calidad_sbeem instead of the default back navigation, then finishes this activity,
     * which ends its polling through onDestroy.
     */
    override fun onBackPressed() {
        val intent = Intent(this, calidad_sbeem::class.java)
        startActivity(intent)
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // A null token removes every pending runnable posted on this handler, so none of the three
        // loops posts again.
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
