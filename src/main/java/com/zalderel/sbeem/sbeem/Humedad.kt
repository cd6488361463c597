/*
 * Shows relative humidity as a line chart of past readings, the current reading, and the maximum,
 * average and minimum, each fetched by a Volley POST that names its query in a PATH header.
 * onCreate sends each of the three requests once, then starts three polls on the shared handler
 * that repeat them every 5000, 10000 and 66000 ms. Every reply is a JSON array read through the
 * shared parser and Gson, and its first element is kept in modelmeteo or modelesta1m. onDestroy
 * clears the handler and stops the queue, which ends all polling.
 */
package com.zalderel.sbeem.sbeem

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

import java.util.HashMap

class Humedad : AppCompatActivity() {

    /**
     * Created in onCreate before any request is added; lateinit, so reading it earlier throws. All
     * six request sites share it.
     */
    internal lateinit var queue: RequestQueue
    internal lateinit var bundle: Bundle
    /**
     * Replaced by the first element of each statistics reply.
     */
    internal lateinit var modelesta1m: ModelEstadistica1M
    /**
     * Written by both the chart replies and the current-value replies, so it holds whichever
     * arrived last. Only the current-value listeners read it, right after setting it.
     */
    internal lateinit var modelmeteo: ModelMeteo
    /**
     * One parser and one Gson serve every listener; all replies are handled on the main thread.
     */
    private var jsonParser: JsonParser = JsonParser()
    private var gson: Gson = Gson()
    /**
     * Created with the activity on the main thread, so posted runnables run there and may touch
     * views. All three polls post here, which lets onDestroy cancel them with one call.
     */
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.textView).currentTextColor }



    /**
     * The queue must exist before the first queue.add and before any poll starts, because the
     * runnables use it too.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_humedad)

        queue = Volley.newRequestQueue(this)


        // Finishing after startActivity closes this screen, so going back from the table does not
        // return here.
        val  btntablahumedad = findViewById<Button>(R.id.btnTablaHumedadyTem)
        btntablahumedad.setOnClickListener({
            val i = Intent(this, TablaMeteo::class.java)
            startActivity(i)
            finish()

        })



        // An anonymous subclass only to override getHeaders; the request has no body. The same
        // request is built again in actualizarGraficaSensorHumedad.
        var graficaHumedad = object : StringRequest(
                Method.POST,
                getString(R.string.webservice) + "GraficaFullHumedad.php", Response.Listener {

            try {

                // A reply that is not a JSON array makes this cast throw. An empty array makes
                // jsonArray[0] throw. Either way the catch leaves the chart as it was.
                var jsonArray = jsonParser.parse(it) as JsonArray

                // The loop below reads every row itself and does not use this value.
                modelmeteo = gson.fromJson(jsonArray[0], ModelMeteo::class.java)


                val grafica = findViewById<LineChart>(R.id.humedad_graph)
                val description = Description()
                description.text = ""
                grafica.description = description

                // Construimos el conjunto de datos (data points)
                val datavalues = ArrayList<Entry>()
                // The x value is the row's position, not a time: three rows give x = 0, 1 and 2.
                // The row's fecha string is attached as each entry's data.
                for ((i, d) in jsonArray.withIndex()) {
                    val meteorologia = gson.fromJson(d, ModelMeteo::class.java)
                    // Humedad is parsed from text, so a non-numeric value throws here. The catch
                    // then skips the whole chart update and keeps the previous chart.
                    val valorhumedad = meteorologia.Humedad.toFloat()
                    val fecha  = meteorologia.fecha
                    datavalues.add(Entry(i.toFloat(), valorhumedad, fecha))
                }

                val dataSet = LineDataSet (datavalues, getString(R.string.humedad_relativa))
                val data = LineData(dataSet)


                // Line and point circles share one colour. Point labels are turned off below, so
                // the value size and colour set after that have no visible effect.
                dataSet.color = Color.rgb(252, 1, 107)
                dataSet.setLineWidth(1.5f)
                dataSet.setCircleColor(Color.rgb(252, 1, 107)) //Color de los puntos de la grafica
                dataSet.setCircleRadius(1.0f) //Tamaño de puntos
                dataSet.setFillColor(Color.rgb(252, 1, 107))
                dataSet.mode = LineDataSet.Mode.LINEAR
                dataSet.setDrawValues(false) //Mostrar los valores de los puntos de la grafica activar / desactivar
                dataSet.valueTextSize = 6f //Tamaño de los valores sobre los puntos de la grafica
                dataSet.setValueTextColor(Color.rgb(2, 15, 151)) // Color de los valores sobre los puntos de la grafica


                //Actualizamos la grafica
                grafica.data = data
                // Asks the chart to redraw with the data set on the previous line.
                grafica.invalidate()


            } catch (e: Exception) {
                // Parse and view errors are only logged. Network errors go to the empty
                // ErrorListener, so on any failure the screen keeps its last values.
                e.printStackTrace()
            }


        },

                Response.ErrorListener { }) {


            // PATH is the only header sent. Its value differs per request: chart, statistics or
            // current reading.
            override fun getHeaders(): MutableMap<String, String> {

                var parametros = HashMap<String, String>()

                parametros["PATH"] = "getgraficafull"

                return parametros
            }

        }

        // Volley delivers the reply on the main thread, which is why the listener can call
        // findViewById.
        queue.add(graficaHumedad)



        var estadisticaHumedad = object : StringRequest(
                Method.POST,
                getString(R.string.webservice) + "getesta1TemperaturayHumedad.php", Response.Listener {

            try {

                var jsonArray = jsonParser.parse(it) as JsonArray
                // The three statistics are shown as they arrive, with no parsing or formatting.
                modelesta1m = gson.fromJson(jsonArray[0], ModelEstadistica1M::class.java)

                var resultsupeH = findViewById<TextView>(R.id.resultsupeH)
                resultsupeH.text = modelesta1m.MaximoHum

                var resultproH = findViewById<TextView>(R.id.resultproH)
                resultproH.text = modelesta1m.PromedioHum

                var resultInfeH = findViewById<TextView>(R.id.resultInfeH)
                resultInfeH.text = modelesta1m.MinimoHum


            } catch (e: Exception) {
                e.printStackTrace()
            }


        },

                Response.ErrorListener { }) {


            override fun getHeaders(): MutableMap<String, String> {

                var parametros = HashMap<String, String>()

                parametros["PATH"] = "getEstadistica1m"

                return parametros
            }

        }

        queue.add(estadisticaHumedad)


        // Fetches the latest reading. Only the first element of the array is shown.
        var obtencionValorHumedad = object : StringRequest(
                Method.POST,
                getString(R.string.webservice) + "getMeteorologiaSbeemHumedadyPresion.php", Response.Listener {

            try {

                var jsonArray = jsonParser.parse(it) as JsonArray

                modelmeteo = gson.fromJson(jsonArray[0], ModelMeteo::class.java)

                var resulthumd = findViewById<TextView>(R.id.resulthumedad)
                resulthumd.text = modelmeteo.Humedad


            } catch (e: Exception) {
                e.printStackTrace()
            }


        },

                Response.ErrorListener { }) {


            override fun getHeaders(): MutableMap<String, String> {

                var parametros = HashMap<String, String>()

                parametros["PATH"] = "getmetereologiasbeem"

                return parametros
            }

        }

        queue.add(obtencionValorHumedad)



        // Each poll waits its full delay before its first request, so it does not repeat the
        // requests sent above at once.
        actualizarDatosSensorHumedad()
        actualizarGraficaSensorHumedad()
        actualizarDatoseEstadisticosHumedad()


    }



    //Creamos la funcion para actualizar los datos de la grafica

    internal fun actualizarGraficaSensorHumedad(){
        // run sends one chart request, then calls this function again, which posts a fresh
        // runnable. Requests therefore go out every 66000 ms from when each run starts, whether or
        // not the last reply came back. The call posts rather than recursing, so the stack does
        // not grow.
        handler.postDelayed(object : Runnable {
            override fun run() {
                //Actualizar valores
                var graficaHumedad = object : StringRequest(
                        Method.POST,
                        getString(R.string.webservice) + "GraficaFullHumedad.php", Response.Listener {

                    try {

                        var jsonArray = jsonParser.parse(it) as JsonArray

                        modelmeteo = gson.fromJson(jsonArray[0], ModelMeteo::class.java)


                        val grafica = findViewById<LineChart>(R.id.humedad_graph)
                        val description = Description()
                        description.text = ""
                        grafica.description = description

                        // Construimos el conjunto de datos (data points)
                        val datavalues = ArrayList<Entry>()
                        for ((i, d) in jsonArray.withIndex()) {
                            val meteorologia = gson.fromJson(d, ModelMeteo::class.java)
                            val valorhumedad = meteorologia.Humedad.toFloat()
                            val fecha  = meteorologia.fecha
                            datavalues.add(Entry(i.toFloat(), valorhumedad, fecha))
                        }

                        val dataSet = LineDataSet (datavalues, getString(R.string.humedad_relativa))
                        val data = LineData(dataSet)


                        dataSet.color = Color.rgb(252, 1, 107)
                        dataSet.setLineWidth(1.5f)
                        dataSet.setCircleColor(Color.rgb(252, 1, 107)) //Color de los puntos de la grafica
                        dataSet.setCircleRadius(1.0f) //Tamaño de puntos
                        dataSet.setFillColor(Color.rgb(252, 1, 107))
                        dataSet.mode = LineDataSet.Mode.LINEAR
                        dataSet.setDrawValues(false) //Mostrar los valores de los puntos de la grafica activar / desactivar
                        dataSet.valueTextSize = 6f //Tamaño de los valores sobre los puntos de la grafica
                        dataSet.setValueTextColor(Color.rgb(2, 15, 151)) // Color de los valores sobre los puntos de la grafica


                        //Actualizamos la grafica
                        grafica.data = data
                        grafica.invalidate()


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                },

                        Response.ErrorListener { }) {


                    override fun getHeaders(): MutableMap<String, String> {

                        var parametros = HashMap<String, String>()

                        parametros["PATH"] = "getgraficafull"

                        return parametros
                    }

                }

                // Only queued here; the reply arrives later, after the next run has already been
                // scheduled.
                queue.add(graficaHumedad)


                //Se circula
                actualizarGraficaSensorHumedad()
            }
        }, 66000)


    }



    /**
     * Polls the current reading every 5000 ms. On each reply that parses, it also turns the
     * textView label pink for 3000 ms. Because 3000 is less than 5000, the label is usually back
     * to normal before the next reply.
     */
    internal fun actualizarDatosSensorHumedad(){
        handler.postDelayed(object : Runnable {
            override fun run() {
                //Actualizar la humedad en tiempo real

                var valorHumedad = object : StringRequest(
                        Method.POST,
                        getString(R.string.webservice) + "getMeteorologiaSbeemHumedadyPresion.php", Response.Listener {

                    try {

                        var jsonArray = jsonParser.parse(it) as JsonArray

                        modelmeteo = gson.fromJson(jsonArray[0], ModelMeteo::class.java)

                        var resulthumd = findViewById<TextView>(R.id.resulthumedad)
                        // The reading is shown as received. Unlike the chart, nothing here
                        // converts it to a number, so a non-numeric value is still displayed.
                        resulthumd.text = modelmeteo.Humedad


                        //Cambiar color de textview
                        val text1 = findViewById<TextView>(R.id.textView)
                        // The color from before the first highlight, so a reply arriving less
                        // than 3000 ms after the last one does not restore the pink one.
                        val colorviejo = colorOriginal
                        // The lazy colorOriginal is first read on the line above, before this
                        // first recolouring, so it captures the label's starting colour.
                        text1.setTextColor (ContextCompat.getColor(this@Humedad, R.color.md_pink_A400))

                        // Restauramos el color original a los 3 segundos
                        Handler().postDelayed(Runnable {
                            // This runs on a new Handler, not the field, so onDestroy's
                            // removeCallbacksAndMessages does not cancel a pending restore.
                            text1.setTextColor(colorviejo)
                        }, 3000)


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                },

                        Response.ErrorListener { }) {


                    override fun getHeaders(): MutableMap<String, String> {

                        var parametros = HashMap<String, String>()

                        parametros["PATH"] = "getmetereologiasbeem"

                        return parametros
                    }

                }

                // Sent before the next poll is scheduled, so a slow reply can land after the
                // following request has gone out.
                queue.add(valorHumedad)


                //Se circula
                actualizarDatosSensorHumedad()
            }
        }, 5000)

    }



    /**
     * Polls the maximum, average and minimum every 10000 ms, using the same request and listener
     * as the one sent in onCreate.
     */
    internal fun actualizarDatoseEstadisticosHumedad(){
        handler.postDelayed(object : Runnable {
            override fun run() {
                //Actualizar estadisticas de humedad

                var estadisticaHumedad = object : StringRequest(
                        Method.POST,
                        getString(R.string.webservice) + "getesta1TemperaturayHumedad.php", Response.Listener {

                    try {

                        var jsonArray = jsonParser.parse(it) as JsonArray
                        // As with the other replies, an empty array or a non-array reply throws
                        // here and leaves the three labels unchanged.
                        modelesta1m = gson.fromJson(jsonArray[0], ModelEstadistica1M::class.java)

                        var resultsupeH = findViewById<TextView>(R.id.resultsupeH)
                        resultsupeH.text = modelesta1m.MaximoHum

                        var resultproH = findViewById<TextView>(R.id.resultproH)
                        resultproH.text = modelesta1m.PromedioHum

                        var resultInfeH = findViewById<TextView>(R.id.resultInfeH)
                        resultInfeH.text = modelesta1m.MinimoHum


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                },

                        Response.ErrorListener { }) {


                    override fun getHeaders(): MutableMap<String, String> {

                        var parametros = HashMap<String, String>()

                        parametros["PATH"] = "getEstadistica1m"

                        return parametros
                    }

                }

                queue.add(estadisticaHumedad)


                //Se circula
                actualizarDatoseEstadisticosHumedad()
            }
        }, 10000)

    }



    //Creamos la funcion onbackpressed para regresar al activity anterior

    override fun onBackPressed() {
        // Back always opens MeteorologiaSbeem and finishes this screen, instead of returning to
        // whatever screen opened it.
        val i = Intent(this,MeteorologiaSbeem::class.java)
        startActivity(i)
        finish()
    }
    
    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // A null token removes every runnable and message on this handler, so no pending poll runs
        // and none can schedule another.
        handler.removeCallbacksAndMessages(null)
        // Stops the queue's dispatchers, so requests already queued are not processed and their
        // listeners do not touch this closing screen's views.
        queue.stop()
        super.onDestroy()
    }
}
