/*
 * Shows a temperature screen with a line chart of a series, the current reading, and maximum,
 * average and minimum statistics, all fetched by POST from a web service whose base URL is a
 * string resource. Each request names its endpoint by file and also sends a PATH header. onCreate
 * sends three requests once, behind a blocking progress dialog that the first of them to finish
 * closes. It then starts three self-rescheduling polls on the shared handler, every 5, 66 and 10
 * seconds, which repeat the same requests without the dialog. Each reply is a JSON array parsed
 * with Gson, and modelmeteo and modelesta1m keep the first element of the latest matching reply.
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

class Temperatura : AppCompatActivity() {
    /**
     * Written by both the chart reply and the current-reading reply, so it holds whichever of
     * those arrived last.
     */
    internal lateinit var modelmeteo: ModelMeteo
    internal lateinit var queue: RequestQueue
    /**
     * One parser and one Gson are shared by every listener; Volley runs those listeners on the
     * main thread.
     */
    private var jsonParser = JsonParser()
    private var gson = Gson()
    internal lateinit var modelesta1m: ModelEstadistica1M
    internal lateinit var progressDialog: ProgressDialog
    internal lateinit var bundle: Bundle

    /**
     * Built with no looper argument during the activity's construction, so it posts to the main
     * thread. All three polls post here, which lets onDestroy cancel them together.
     */
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.info).currentTextColor }

    /**
     * setContentView must run before any reply arrives, since every listener looks its views up
     * with findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temperatura)

        // The one queue serves both the first requests and the polls started at the end of this
        // method, so it must exist first.
        queue = Volley.newRequestQueue(this)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        // The user cannot dismiss the dialog. Only the cancel calls in the three listeners close
        // it, on success and on error alike. Later cancels after the first have no visible effect.
        progressDialog.setCancelable(false)
        progressDialog.show()

    // Leaving through this button finishes the activity, so onDestroy ends the polls.
    findViewById<Button>(R.id.btnTablaMeteo3).setOnClickListener {
            val intent = Intent(this, TablaMeteo::class.java)
            startActivity(intent)
            finish()
        }

        val graficar2 =
            object : StringRequest(
                Method.POST,
                getString(R.string.webservice) + "GraficaFullTemperatura.php",
                Response.Listener { response ->
                    try {

                        // A body that is a JSON object or primitive fails this cast. An empty
                        // array fails at index 0 below. Either way the catch skips the chart and
                        // only closes the dialog.
                        val gsonArray =
                            jsonParser.parse(response) as JsonArray
                        // Only the first element is kept in the field; the chart itself is rebuilt
                        // from every element in the loop.
                        modelmeteo = gson.fromJson(gsonArray[0], ModelMeteo::class.java)
                        val temperatura_graph = findViewById<LineChart>(R.id.temperatura_graph)
                        // Empty description text replaces the chart's default caption, so no
                        // caption is drawn.
                        val description = Description()
                        description.text = ""
                        temperatura_graph.description = description
                        val listaestacion = ArrayList<Entry>()

                        // The x value is the row's position in the array, not its date. Three rows
                        // give x = 0, 1 and 2 in reply order.
                        for ((contador, i) in gsonArray.withIndex()) {
                            val meteo = gson.fromJson(i, ModelMeteo::class.java)
                            // A Temperatura that does not parse as a number throws here. The catch
                            // below then skips the whole update, so one bad row leaves the chart
                            // empty.
                            val Temperaturaestacion =
                                meteo.Temperatura.toFloat()
                            // The fecha string is attached to the Entry as its data object; it is
                            // not used for the axis.
                            val date = meteo.fecha
                            listaestacion.add(
                                Entry(
                                    contador.toFloat(),
                                    Temperaturaestacion,
                                    date
                                )
                            )

                        }

                        val datastacion = LineDataSet(
                            listaestacion,
                            getString(R.string.temperatura_c)
                        )
                        // Styling after this line still applies, because the LineData holds this
                        // same set object.
                        val Data = LineData(datastacion)
                        datastacion.setColor(Color.rgb(252, 1, 107))
                        datastacion.lineWidth = 1.5f
                        datastacion.setCircleColor(Color.rgb(252, 1, 107))
                        datastacion.circleRadius = 1f
                        datastacion.fillColor = Color.rgb(252, 1, 107)
                        datastacion.mode = LineDataSet.Mode.LINEAR
                        // With values hidden, the text size and colour set next only show if value
                        // drawing is turned back on.
                        datastacion.setDrawValues(false)
                        datastacion.valueTextSize = 6f
                        datastacion.setValueTextColor(Color.rgb(2, 15, 151))

                        // Insert data to chart
                        temperatura_graph.data = Data
                        // invalidate makes the chart redraw with the new data.
                        temperatura_graph.invalidate()
                        progressDialog.cancel()

                    } catch (e: Exception) {
                        e.printStackTrace()
                        progressDialog.cancel()
                    }

                },
                Response.ErrorListener {
                    progressDialog.cancel()

                }) {

                // The polling copy of this request sends the same PATH value.
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers["PATH"] = "getgraficafull"
                    return headers
                }
            }
        queue.add(graficar2)

        // Statistics request. Its reply fills the three labels for the highest, average and lowest
        // temperature.
        val sensorestadistico =
            object : StringRequest(
                Method.POST,
                getString(R.string.webservice) + "getesta1TemperaturayHumedad.php",
                Response.Listener { response ->
                    try {

                        val gsonArray =
                            jsonParser.parse(response) as JsonArray
                        // Only element 0 is read; any further rows are ignored.
                        modelesta1m = gson.fromJson(gsonArray[0], ModelEstadistica1M::class.java)


                        val meteo1 = findViewById<TextView>(R.id.resultsupeT)
                        // The strings are shown exactly as received, with no number conversion, so
                        // a non-numeric value is displayed rather than rejected.
                        meteo1.text = modelesta1m.MaximoTem


                        val meteo2 = findViewById<TextView>(R.id.resultproT)
                        meteo2.text = modelesta1m.PromedioTem

                        val meteo3 = findViewById<TextView>(R.id.resultInfeT)
                        meteo3.text = modelesta1m.MinimoTem
                        progressDialog.cancel()



                    } catch (e: Exception) {
                        e.printStackTrace()
                        progressDialog.cancel()
                    }

                },
                Response.ErrorListener {
                    progressDialog.cancel()

                }) {

                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers["PATH"] = "getEstadistica1m"

                    return headers
                }
            }

        queue.add(sensorestadistico)



            // From this reply only the Temperatura field is shown.
            val sensormeteorologia =
                object : StringRequest(
                    Method.POST,
                    getString(R.string.webservice) + "getMeteorologiaSbeemHumedadyPresion.php",
                    Response.Listener { response ->
                        try {

                            val gsonArray =
                                jsonParser.parse(response) as JsonArray
                            modelmeteo = gson.fromJson(gsonArray[0], ModelMeteo::class.java)


                            val meteo1 = findViewById<TextView>(R.id.resulttemperatura)
                            // The raw string is shown here, while the chart converts the same
                            // field with toFloat.
                            meteo1.text = modelmeteo.Temperatura

                            progressDialog.cancel()


                        } catch (e: Exception) {
                            e.printStackTrace()
                            progressDialog.cancel()
                        }

                    },
                    Response.ErrorListener {
                        progressDialog.cancel()

                    }) {

                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["PATH"] = "getmetereologiasbeem"
                        return headers
                    }
                }
            queue.add(sensormeteorologia)


        // Each poll first fires after its own delay, so the first repeats come 5, 10 and 66
        // seconds after onCreate.
        actualizarDatosSensorTemperatura()
        actualizarGraficaSensorTemperatura()
        actualizarDatoseEstadisticosTemperatura()
        }

    // Reloads the chart every 66 seconds and reschedules itself
    fun actualizarGraficaSensorTemperatura(){
        // The runnable sends one request, then calls this method again, which only posts the next
        // run and returns at once. That keeps one pending run for this poll. The interval counts
        // from each send, not from the reply. A send at 66 s schedules the next for 132 s even if
        // the reply is still pending.
        handler.postDelayed({
                val graficar = object : StringRequest(Method.POST, getString(R.string.webservice)+"GraficaFullTemperatura.php",
                    Response.Listener { response ->
                        try {

                            val gsonArray = jsonParser.parse(response) as JsonArray
                            modelmeteo = gson.fromJson(gsonArray[0], ModelMeteo::class.java)
                            val temperatura_graph = findViewById<LineChart>(R.id.temperatura_graph)
                            val description = Description()
                            description.text = ""
                            temperatura_graph.description = description
                            val listaestacion = ArrayList<Entry>()

                            for ((contador, i) in gsonArray.withIndex()) {
                                val meteo = gson.fromJson(i, ModelMeteo::class.java)
                                // Unlike in onCreate, a failure here happens before data is
                                // replaced, so the chart keeps its previous series.
                                val Temperaturaestacion =
                                    meteo.Temperatura.toFloat()
                                val date = meteo.fecha
                                listaestacion.add(
                                    Entry(
                                        contador.toFloat(),
                                        Temperaturaestacion,
                                        date
                                    )
                                )


                            }

                            val datastacion = LineDataSet(
                                listaestacion,
                                getString(R.string.temperatura_c)
                            )
                            val Data = LineData(datastacion)
                            datastacion.setColor(Color.rgb(252, 1, 107))
                            datastacion.lineWidth = 1.5f
                            datastacion.setCircleColor(Color.rgb(252, 1, 107))
                            datastacion.circleRadius = 1f
                            datastacion.fillColor = Color.rgb(252, 1, 107)
                            datastacion.mode = LineDataSet.Mode.LINEAR
                            datastacion.setDrawValues(false)
                            datastacion.valueTextSize = 6f
                            datastacion.setValueTextColor(Color.rgb(2, 15, 151))

                            // Insert data to chart
                            temperatura_graph.data = Data
                            // The polls never touch the progress dialog.
                            temperatura_graph.invalidate()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    },
                    Response.ErrorListener {

                    }) {

                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["PATH"] = "getgraficafull"
                        return headers
                    }
                }
                queue.add(graficar)
                // Rescheduling happens whether or not the request succeeds, so errors do not stop
                // the poll.
                actualizarGraficaSensorTemperatura()
                    }, 66000)

        }

    // Reloads the current temperature every 5 seconds and reschedules itself
    fun actualizarDatosSensorTemperatura(){
        // Fires every 5 seconds after the previous send.
        handler.postDelayed({
            val sensormeteorologia =
                object : StringRequest(
                    Method.POST,
                    getString(R.string.webservice) + "getMeteorologiaSbeemHumedadyPresion.php",
                    Response.Listener { response ->
                        try {

                            val gsonArray =
                                jsonParser.parse(response) as JsonArray
                            // Shares modelmeteo with the chart reply, so the field's value depends
                            // on which reply came last.
                            modelmeteo = gson.fromJson(gsonArray[0], ModelMeteo::class.java)


                            val meteo1 = findViewById<TextView>(R.id.resulttemperatura)
                            meteo1.text = modelmeteo.Temperatura

                            // Briefly highlight the info label, then restore its colour after 3 seconds
                            val info = findViewById<TextView>(R.id.info)
                            // The colour from before the first highlight, so the delayed restore
                            // puts back what was there even if a reply came less than 3 s ago.
                            val estadoi = colorOriginal
                            // Every successful reply turns the info label pink. It acts as a sign
                            // that a fresh reading arrived.
                            info.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.md_pink_A400
                                )
                            )
                            // With replies about 5 s apart, the label stays pink for 3 s and
                            // normal for about 2 s. This uses its own Handler, not handler, so
                            // onDestroy's removeCallbacksAndMessages does not remove a pending
                            // restore.
                            Handler().postDelayed({
                                info.setTextColor(estadoi)
                            }, 3000)



                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    },
                    Response.ErrorListener {

                    }) {

                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["PATH"] = "getmetereologiasbeem"
                        return headers
                    }
                }
            queue.add(sensormeteorologia)
            actualizarDatosSensorTemperatura()
                    }, 5000)

        }

    // Reloads the statistics every 10 seconds and reschedules itself
    fun actualizarDatoseEstadisticosTemperatura(){
        // Fires every 10 seconds after the previous send.
        handler.postDelayed({
                val data =
                    object : StringRequest(
                        Method.POST,
                        getString(R.string.webservice) + "getesta1TemperaturayHumedad.php",
                        Response.Listener { response ->
                            try {

                                val gsonArray =
                                    jsonParser.parse(response) as JsonArray
                                // Overwrites modelesta1m on every successful reply; a failed reply
                                // leaves the previous value and labels in place.
                                modelesta1m = gson.fromJson(gsonArray[0], ModelEstadistica1M::class.java)


                                val meteo1 = findViewById<TextView>(R.id.resultsupeT)
                                meteo1.text = modelesta1m.MaximoTem


                                val meteo2 = findViewById<TextView>(R.id.resultproT)
                                meteo2.text = modelesta1m.PromedioTem

                                val meteo3 = findViewById<TextView>(R.id.resultInfeT)
                                meteo3.text = modelesta1m.MinimoTem




                            } catch (e: Exception) {
                                e.printStackTrace()

                            }

                        },
                        Response.ErrorListener {


                        }) {

                        override fun getHeaders(): Map<String, String> {
                            val headers = HashMap<String, String>()
                            headers["PATH"] = "getEstadistica1m"

                            return headers
                        }
                    }

                // Enqueued before the next run is scheduled. After queue.stop the poll is already
                // removed from handler, so no further run adds to the stopped queue.
                queue.add(data)
                actualizarDatoseEstadisticosTemperatura()
                    }, 10000)

        }

    // volver a la vista anterior
    override fun onBackPressed() {
        // Back opens MeteorologiaSbeem explicitly and finishes this screen, instead of returning
        // to whatever activity sits below it.
        startActivity(
            Intent(
                this,
                MeteorologiaSbeem::class.java
            )
        )
        finish()
    }


    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // A null token removes every pending runnable on handler, which is how all three
        // self-posting polls end.
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
