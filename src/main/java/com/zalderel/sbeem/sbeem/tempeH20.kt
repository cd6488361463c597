/*
 * Shows water temperature data fetched from a web service: a live reading, the maximum, average
 * and minimum, and a line chart of the full series. onCreate shows a blocking progress dialog and
 * sends one POST to each of three endpoints. It then starts three self-rescheduling polls on the
 * shared Handler: every 5 s for the live value, every 10 s for the statistics and every 66 s for
 * the chart. Each reply is a JSON array that Gson maps into ModelAgua or ModelEstadisticaH2O. The
 * result is stored in the shared fields and written straight into the views. onDestroy clears the
 * handler's pending runs and stops the queue, so the polls end when the screen closes.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAgua
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelEstadisticaH2O

class tempeH20 : AppCompatActivity() {

    /**
     * Holds the first row of the most recent chart reply or live-value reply, whichever arrived
     * last, because both kinds of listener overwrite it.
     */
    internal lateinit var modelagua: ModelAgua
    internal lateinit var modelestadistica1: ModelEstadisticaH2O
    /**
     * One queue serves the three initial requests and every poll, and onDestroy stops it.
     */
    internal lateinit var queue: RequestQueue
    /**
     * A single parser and a single Gson instance are reused for every reply, since all parsing
     * happens on the main thread.
     */
    private var jsonParser = JsonParser()
    private var gson = Gson()

    /**
     * Shown once in onCreate and dismissed by whichever of the three initial replies, successful
     * or failed, arrives first; the polls never touch it.
     */
    internal lateinit var progressDialog: ProgressDialog

    internal lateinit var bundle: Bundle

    /**
     * Every poll is posted here, so one removeCallbacksAndMessages call in onDestroy cancels all
     * of them.
     */
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.resulttempH2O).currentTextColor }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tempe_h20)

        // The queue must exist before any request below is added, and before the polls started at
        // the end of this method first fire.
        queue = Volley.newRequestQueue(this)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        // The user cannot dismiss the dialog, so it stays up until a reply or error listener
        // cancels it.
        progressDialog.setCancelable(false)
        progressDialog.show()


        findViewById<Button>(R.id.btntablahidraulica2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opening the table finishes this activity, which also triggers onDestroy and ends
                // the polls.
                startActivity(Intent(this@tempeH20, tablaagua::class.java))
                finish()
            }
        })


        var stringRequest: StringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "GraficaFullTemperaturaH2O.php",
                object : Response.Listener<String?> {
                    override fun onResponse(response: String?) {

                        try {
                            // A reply that is not a JSON array fails this cast, and an empty array
                            // fails the [0] index on the next line. Either way the catch block
                            // only dismisses the dialog, and the chart stays empty.
                            val jsonArray = jsonParser.parse(response) as JsonArray
                            modelagua = gson.fromJson(jsonArray[0], ModelAgua::class.java)

                            val chart = findViewById<LineChart>(R.id.temperaturaH2O_graph)
                            val description = Description()
                            description.text = ""
                            chart.description = description
                            val values = ArrayList<Entry>()

                            // The x value is the row's position, not its date, so points are
                            // evenly spaced. For example, three rows plot at x = 0, 1 and 2, each
                            // carrying its fecha as the entry's data object.
                            for ((i, jsonElement) in jsonArray.withIndex()) {
                                val getgrafEntity = gson.fromJson(jsonElement, ModelAgua::class.java)
                                // The temperature arrives as text and is parsed here. One row that
                                // does not parse aborts the whole chart update through the catch
                                // below.
                                val val1 = getgrafEntity.TemperaturaH2O.toFloat()
                                val fecha = getgrafEntity.fecha
                                values.add(Entry(i.toFloat(), val1, fecha))

                            }


                            val set1: LineDataSet = LineDataSet(values, getString(R.string.temperatura_c))
                            val dataSets = ArrayList<ILineDataSet>()
                            dataSets.add(set1)
                            val dataget = LineData(dataSets)
                            // The same pink is used for the line, the point circles and the fill,
                            // so the series reads as one colour.
                            set1.color = Color.rgb(252, 1, 107)
                            set1.lineWidth = 1.5f
                            set1.setCircleColor(Color.rgb(252, 1, 107))
                            set1.circleRadius = 1.0f
                            set1.fillColor = Color.rgb(252, 1, 107)
                            set1.mode = LineDataSet.Mode.LINEAR // solo una linea real
                            set1.setDrawValues(false)
                            set1.valueTextSize = 6.0f
                            set1.valueTextColor = Color.rgb(2, 15, 151)
                            // setData replaces the whole data set rather than appending to it, so
                            // each refresh redraws the full series from the reply.
                            chart.setData(dataget)
                            chart.invalidate()
                            // Dismissing here and in each of the other listeners means the first
                            // reply hides the dialog, even if the other two are still pending.
                            progressDialog.cancel()
                        }
                        catch (ex: Exception) {

                            ex.printStackTrace()
                            progressDialog.cancel()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {

                        // A network or HTTP failure only dismisses the dialog; no message is shown
                        // and the views keep their layout defaults.
                        progressDialog.cancel()

                    }
                }
        ) {
            // Each endpoint is sent a PATH header whose value differs per request. This header is
            // the only data these POSTs carry, since no body parameters are overridden.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                var params: MutableMap<String, String> = HashMap()
                params["PATH"] = "getgraficafull"
                return params
            }
        }

        // Volley delivers replies on the main thread, which is why the listeners can write to
        // views directly.
        queue.add(stringRequest)

        var stringRequest1: StringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getEstadistica2.php",
                Response.Listener { response ->

                    try {
                        val jsonArray = jsonParser.parse(response) as JsonArray
                        // Only the first row of the statistics array is used; any further rows are
                        // ignored.
                        modelestadistica1 = gson.fromJson(jsonArray[0], ModelEstadisticaH2O::class.java)
                        val resultpuntomaximotempeh2o = findViewById<TextView>(R.id.resultsupeTH20)
                        resultpuntomaximotempeh2o.setText(modelestadistica1.MaximoTemH)
                        val resultpromediotempeh2o = findViewById<TextView>(R.id.resultproTH20)
                        resultpromediotempeh2o.setText(modelestadistica1.PromedioTemH)
                        val resultpuntominimotempeh2o = findViewById<TextView>(R.id.resultInfeTH20)
                        resultpuntominimotempeh2o.setText(modelestadistica1.MinimoTemH)

                        progressDialog.cancel()
                    }
                    catch (ex: Exception) {

                        ex.printStackTrace()
                        progressDialog.cancel()
                    }
                },
                Response.ErrorListener { error ->
                    progressDialog.cancel()
                }
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                var params: MutableMap<String, String> = HashMap()
                params["PATH"] = "getEstadistica2h"
                return params
            }
        }
        queue.add(stringRequest1)

        var stringRequest2: StringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getHidraulicaSbeem.php",
                Response.Listener { response ->

                    try {
                        val jsonArray = jsonParser.parse(response) as JsonArray
                        modelagua = gson.fromJson(jsonArray[0], ModelAgua::class.java)
                        val resultgradostemperatura = findViewById<TextView>(R.id.resulttempH2O)
                        // The raw text value gets the degree-Celsius suffix appended, with no
                        // rounding or formatting.
                        resultgradostemperatura.setText(modelagua.TemperaturaH2O + "ºC")

                        progressDialog.cancel()


                    }
                    catch (ex: Exception) {

                        ex.printStackTrace()
                        progressDialog.cancel()
                    }
                },
                Response.ErrorListener { error ->
                    progressDialog.cancel()
                }
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                var params: MutableMap<String, String> = HashMap()
                params["PATH"] = "gethidraulicaiasbeem"
                return params
            }
        }
        queue.add(stringRequest2)

        // Each poll's first run comes after its delay, so until then the screen shows the values
        // from the three requests above.
        actualizarDatosSensorH2O()
        actualizarGraficaSensorH2O()
        actualizarDatoseEstadisticosH20()

    }

    internal fun actualizarGraficaSensorH2O() {
        // The Runnable calls this method again after queuing its request, so the next run is
        // scheduled 66 s after this one starts. Slow replies therefore do not stretch the
        // interval, and several requests can be in flight at once.
        handler.postDelayed(object : Runnable {
            override fun run() {
                var stringRequest1: StringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "GraficaFullTemperaturaH2O.php",
                        Response.Listener { response ->

                            try {
                                val jsonArray = jsonParser.parse(response) as JsonArray
                                modelagua = gson.fromJson(jsonArray[0], ModelAgua::class.java)

                                val chart  = findViewById<LineChart>(R.id.temperaturaH2O_graph)
                                val description = Description()
                                description.text = ""
                                chart.description = description
                                val values = ArrayList<Entry>()

                                for ((i, jsonElement) in jsonArray.withIndex()) {
                                    val getgrafEntity = gson.fromJson(jsonElement, ModelAgua::class.java)
                                    val val1 = getgrafEntity.TemperaturaH2O.toFloat()
                                    val fecha = getgrafEntity.fecha
                                    values.add(Entry(i.toFloat(), val1, fecha))

                                }


                                val set1: LineDataSet = LineDataSet(values, getString(R.string.temperatura_c))
                                val dataSets = ArrayList<ILineDataSet>()
                                dataSets.add(set1)
                                val dataget = LineData(dataSets)
                                set1.color = Color.rgb(252, 1, 107)
                                set1.lineWidth = 1.5f
                                set1.setCircleColor(Color.rgb(252, 1, 107))
                                set1.circleRadius = 1.0f
                                set1.fillColor = Color.rgb(252, 1, 107)
                                set1.mode = LineDataSet.Mode.LINEAR // solo una linea real
                                set1.setDrawValues(false)
                                set1.valueTextSize = 6.0f
                                set1.valueTextColor = Color.rgb(2, 15, 151)
                                chart.setData(dataget)
                                // Unlike onCreate, this refresh does not touch the progress
                                // dialog, which is already dismissed by then.
                                chart.invalidate()

                            }
                            catch (ex: Exception) {

                                ex.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                        }
                ) {
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        var params: MutableMap<String, String> = HashMap()
                        params["PATH"] = "getgraficafull"
                        return params
                    }
                }
                queue.add(stringRequest1)
                // Rescheduling happens whether or not this request succeeds, so the poll runs
                // until onDestroy clears the handler.
                actualizarGraficaSensorH2O()

            }
        }, 66000) // intervalo de tiempo Graficas - 1 minuto y 6 segundos
    }

    /**
     * This handler is created with the activity on the main thread, so it is bound to the main
     * looper. The listeners may therefore touch views directly.
     */
    internal fun actualizarDatosSensorH2O() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                var stringRequest: StringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getHidraulicaSbeem.php",
                        Response.Listener { response ->

                            try {
                                val jsonArray = jsonParser.parse(response) as JsonArray
                                modelagua = gson.fromJson(jsonArray[0], ModelAgua::class.java)
                                val resultgradostemperatura = findViewById<TextView>(R.id.resulttempH2O)
                                resultgradostemperatura.setText(modelagua.TemperaturaH2O + "ºC")
                                // This is the same view as the one just updated. It is highlighted
                                // pink for 3 s so the user sees that a new reading arrived.
                                val resultgradostemperatura2 = findViewById<TextView>(R.id.resulttempH2O)
                                // The colour from before the first highlight, so a reply arriving
                                // before the last 3 s restore does not keep the pink one.
                                val defaultColor = colorOriginal
                                resultgradostemperatura2.setTextColor(ContextCompat.getColor(this@tempeH20, R.color.md_pink_A400))

                                // restaura el color original tras resaltar el dato nuevo
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {

                                        resultgradostemperatura2.setTextColor(defaultColor)

                                    }
                                }, 3000)


                            } catch (ex: Exception) {

                                ex.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                        }
                ) {
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        var params: MutableMap<String, String> = HashMap()
                        params["PATH"] = "gethidraulicaiasbeem"
                        return params
                    }
                }
                queue.add(stringRequest)
                // The next live-value request is queued 5 s after this one, independent of when or
                // whether its reply arrives.
                actualizarDatosSensorH2O()
            }
        }, 5000) // intervalo de tiempo - 5 segundos
    }

    internal fun actualizarDatoseEstadisticosH20(){
        handler.postDelayed(object : Runnable {
            override fun run() {

                var stringRequest1: StringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getEstadistica2.php",
                        Response.Listener { response ->

                            try {
                                val jsonArray = jsonParser.parse(response) as JsonArray
                                // The statistics poll overwrites the same field as the initial
                                // statistics request, so the latest reply always wins.
                                modelestadistica1 = gson.fromJson(jsonArray[0], ModelEstadisticaH2O::class.java)
                                val resultpuntomaximotempeh2o = findViewById<TextView>(R.id.resultsupeTH20)
                                resultpuntomaximotempeh2o.setText(modelestadistica1.MaximoTemH)
                                val resultpromediotempeh2o = findViewById<TextView>(R.id.resultproTH20)
                                resultpromediotempeh2o.setText(modelestadistica1.PromedioTemH)
                                val resultpuntominimotempeh2o = findViewById<TextView>(R.id.resultInfeTH20)
                                resultpuntominimotempeh2o.setText(modelestadistica1.MinimoTemH)


                            } catch (ex: Exception) {

                                ex.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                        }
                ) {
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        var params: MutableMap<String, String> = HashMap()
                        params["PATH"] = "getEstadistica2h"
                        return params
                    }
                }
                queue.add(stringRequest1)
                // This repeats every 10 s through the same self-rescheduling pattern as the other
                // two polls.
                actualizarDatoseEstadisticosH20()

            }
        }, 10000) // intervalo de tiempo Estadisticas - 10 segundos
    }

    override fun onBackPressed() {
        // Back opens HidraulicaSbeem explicitly and finishes this screen, instead of returning to
        // whatever activity is below it in the stack.
        startActivity(Intent(this,HidraulicaSbeem::class.java))
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // A null token removes every pending Runnable and message on this handler, which ends all
        // three polls at once.
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
