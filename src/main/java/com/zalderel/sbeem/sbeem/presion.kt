/*
 * Shows atmospheric pressure from a web service and keeps it current: a line chart of the pressure
 * series, the maximum, average and minimum statistics, and the current reading each come from a
 * Volley POST request to a PHP script that also carries a PATH header. onCreate sends each request
 * once behind a blocking progress dialog, then starts three self-rescheduling loops on one Handler
 * that repeat the same requests every 5, 10 and 66 seconds. Every response is a JSON array read
 * through the shared JsonParser and Gson into the model fields, and parse errors are only printed.
 * onDestroy clears the Handler and stops the queue, which ends the loops.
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
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelEstadistica1M
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelMeteo

class presion : AppCompatActivity() {

    /**
     * Created in onCreate before any request is added and used by every request, including the
     * polls; onDestroy stops it.
     */
    internal lateinit var queue: RequestQueue

    /**
     * Not cancelable by the user, so it stays up until one of the three initial requests ends in
     * success, a parse error or a network error; each of those paths cancels it.
     */
    internal lateinit var progressDialog: ProgressDialog
    /**
     * Written by both the chart and the current-reading responses, so it holds whichever parsed
     * last.
     */
    internal lateinit var modelmeteo: ModelMeteo
    private var jsonParser: JsonParser = JsonParser()
    private var gson: Gson = Gson()
    internal lateinit var bundle: Bundle

    // Declaración del Handler
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.currentpresion).currentTextColor }


    /**
     * Holds the first element of the latest statistics response; its MaximoPre, PromedioPre and
     * MinimoPre strings go straight into the three result labels.
     */
    internal lateinit var modelesta1m: ModelEstadistica1M

    /**
     * The queue and dialog are created before any request is queued, and the polling loops start
     * last; each loop waits its first interval, so the one-off requests here fill the screen at
     * start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_presion)
        queue = Volley.newRequestQueue(this)

        progressDialog= ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        progressDialog.show()


        // Opens the pressure table and finishes this activity, which runs onDestroy and so ends
        // the polling.
        val botonpt= findViewById<Button>(R.id.btnTablapresion)
        botonpt.setOnClickListener {

            val intent= Intent(this,TablaPresion::class.java)
            startActivity(intent)
            finish()

        }

        // Initial chart load; the response is a JSON array with one object per point, plotted in
        // the order the server sends it.
        val stringRequestGraficaFullPresion= object: StringRequest(
            Method.POST,
            getString(R.string.webservice) + "GraficaFullPresion.php",
            Response.Listener { response ->

                try {
                    // A body that is not an array makes this cast throw, and an empty array makes
                    // the index on the next line throw; both land in the catch, which leaves the
                    // chart empty but still closes the dialog.
                    val responceArray: JsonArray = jsonParser.parse(response) as JsonArray
                    modelmeteo = gson.fromJson(responceArray[0], ModelMeteo::class.java)

                    val grafica_Presion= findViewById<LineChart>(R.id.presion_graph)
                    var description= Description()
                    description.text = ""
                    grafica_Presion.description= description

                    val entries= ArrayList<Entry>()

                    // The x value is the position in the array, not the date; the date string
                    // rides along as the entry's data object. For example, three elements with
                    // Presion "1012.5", "1012.7" and "1013.0" give the points (0, 1012.5), (1,
                    // 1012.7) and (2, 1013.0).
                    for ((i : Int, jsonElement : JsonElement) in responceArray.withIndex()){
                        val mc= gson.fromJson(jsonElement, ModelMeteo::class.java)
                        // Presion arrives as a string; a value that is not a number throws here
                        // and abandons the whole chart update, not just this point.
                        val presion= mc.Presion.toFloat()
                        val fecha = mc.fecha
                        entries.add(Entry(i.toFloat(),presion,fecha))

                    }

                    val dataset= LineDataSet(entries, getString(R.string.presion_atmosferica))
                    val data= LineData(dataset)
                    dataset.setColor(Color.rgb(252, 1, 107))
                    dataset.setLineWidth(1.5f)
                    dataset.setCircleColor(Color.rgb(252, 1, 107))
                    dataset.setCircleRadius(1.0f)
                    dataset.setFillColor(Color.rgb(252, 1, 107))
                    dataset.setMode(LineDataSet.Mode.LINEAR)
                    // Point values are not drawn, so the text size and colour set next take effect
                    // only if value drawing is turned on.
                    dataset.setDrawValues(false)
                    dataset.setValueTextSize(6.0f)
                    dataset.setValueTextColor(Color.rgb(2, 15, 151))

                    // invalidate makes the chart redraw with the new data set.
                    grafica_Presion.setData(data)
                    grafica_Presion.invalidate()
                    progressDialog.cancel()

                }catch (e:Exception){
                    e.printStackTrace()
                    progressDialog.cancel()
                }

            }, Response.ErrorListener {
                // Network and server errors also close the dialog, so a failed request does not
                // leave the screen blocked.
                progressDialog.cancel()
            }){
            // Sends the PATH header with the request; with no getParams override Volley adds no
            // form parameters, so the script and this header are all that distinguish the
            // requests.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // Agrega los encabezados HTTP necesarios aquí
                headers["PATH"] = "getgraficafull"


                return headers
            }
        }
        queue.add(stringRequestGraficaFullPresion)

        val stringRequestEstaPresion= object: StringRequest(
            Method.POST,
            getString(R.string.webservice) + "getesta1Presion.php",
            Response.Listener { response ->

                try {
                    val responceArray: JsonArray = jsonParser.parse(response) as JsonArray
                    modelesta1m = gson.fromJson(responceArray[0], ModelEstadistica1M::class.java)

                    val textviewsuperp= findViewById<TextView>(R.id.resultsupeP)
                    // The strings are shown exactly as received, with no number formatting or
                    // units added here.
                    textviewsuperp.text= modelesta1m.MaximoPre

                    val textviewpro= findViewById<TextView>(R.id.resultproP)
                    textviewpro.text= modelesta1m.PromedioPre

                    val textviewinf= findViewById<TextView>(R.id.resultInfeP)
                    textviewinf.text= modelesta1m.MinimoPre

                    progressDialog.cancel()

                }catch (e:Exception){
                    e.printStackTrace()
                    progressDialog.cancel()
                }

            }, Response.ErrorListener {
                progressDialog.cancel()

            }){
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // Agrega los encabezados HTTP necesarios aquí
                headers["PATH"] = "getEstadistica1m"


                return headers
            }
        }
        queue.add(stringRequestEstaPresion)


        // Initial current reading; the 5-second loop repeats this same request.
        val stringRequestMeteoroPresion= object: StringRequest(
            Method.POST,
            getString(R.string.webservice) + "getMeteorologiaSbeemPresion.php",
            Response.Listener { response ->

                try {
                    // Only the first element's Presion string is shown, unchanged, as the current
                    // reading.
                    val responceArray: JsonArray = jsonParser.parse(response) as JsonArray
                    modelmeteo = gson.fromJson(responceArray[0], ModelMeteo::class.java)

                    val textviewe= findViewById<TextView>(R.id.resultpresion)
                    textviewe.text= modelmeteo.Presion

                    progressDialog.cancel()
                }catch (e:Exception){
                    e.printStackTrace()
                    progressDialog.cancel()
                }

            }, Response.ErrorListener {
                progressDialog.cancel()

            }){
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // Agrega los encabezados HTTP necesarios aquí
                headers["PATH"] = "getmetereologiasbeem"


                return headers
            }
        }
        queue.add(stringRequestMeteoroPresion)


        // Each loop posts its first run after its own delay, so the order of these three calls
        // does not decide which runs first.
        actualizarDatosSensorpresion()
        actualizarGraficaSensorpresion()
        actualizarDatoseEstadisticospresion()
    }



    /**
     * Every 66 seconds re-fetches the full series and replaces the chart's data. The next run is
     * posted as soon as this request is queued, not when it answers, so the interval is measured
     * between sends. On failure the chart keeps its previous data, since the error listener is
     * empty and parse errors only print.
     */
    fun actualizarGraficaSensorpresion() {
        handler.postDelayed({
            val stringRequestGraficaFullPresion = object : StringRequest(
                Method.POST,
                getString(R.string.webservice) + "GraficaFullPresion.php", // URL que proporciona datos actualizados para la gráfica
                Response.Listener { response ->
                    try {
                        val responceArray: JsonArray = jsonParser.parse(response) as JsonArray
                        modelmeteo = gson.fromJson(responceArray[0], ModelMeteo::class.java)

                        val grafica_Presion = findViewById<LineChart>(R.id.presion_graph)
                        val description = Description()
                        description.text = ""
                        grafica_Presion.description = description

                        val entries = ArrayList<Entry>()

                        // The entry list is rebuilt from scratch, so the chart shows exactly the
                        // latest response instead of adding points to the earlier ones.
                        for ((i: Int, jsonElement: JsonElement) in responceArray.withIndex()) {
                            val mc = gson.fromJson(jsonElement, ModelMeteo::class.java)
                            val presion = mc.Presion.toFloat()
                            val fecha = mc.fecha
                            entries.add(Entry(i.toFloat(), presion, fecha))
                        }

                        val dataset = LineDataSet(entries, getString(R.string.presion_atmosferica))
                        val data = LineData(dataset)
                        dataset.setColor(Color.rgb(252, 1, 107))
                        dataset.setLineWidth(1.5f)
                        dataset.setCircleColor(Color.rgb(252, 1, 107))
                        dataset.setCircleRadius(1.0f)
                        dataset.setFillColor(Color.rgb(252, 1, 107))
                        dataset.setMode(LineDataSet.Mode.LINEAR)
                        dataset.setDrawValues(false)
                        dataset.setValueTextSize(6.0f)
                        dataset.setValueTextColor(Color.rgb(2, 15, 151))

                        grafica_Presion.setData(data)
                        grafica_Presion.invalidate()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {

                }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    // Agrega los encabezados HTTP necesarios aquí
                    headers["PATH"] = "getgraficafull"

                    return headers
                }
            }

            // Agregar la solicitud de gráfica nuevamente para actualizarla
            queue.add(stringRequestGraficaFullPresion)

            // Volver a llamar al método después de 66 segundos
            actualizarGraficaSensorpresion()
        }, 66000) // 66 segundos en milisegundos
    }

    /**
     * Every 5 seconds refreshes the current reading and turns the currentpresion label pink for 3
     * seconds. Only a response that parses reaches the highlight, so a failed poll leaves the
     * label in its normal colour.
     */
    fun actualizarDatosSensorpresion() {
        handler.postDelayed({
            val stringRequestMeteoroPresion = object : StringRequest(
                Method.POST,
                getString(R.string.webservice) + "getMeteorologiaSbeemPresion.php", // URL que proporciona datos actualizados
                Response.Listener { response ->
                    try {
                        val responceArray: JsonArray = jsonParser.parse(response) as JsonArray
                        modelmeteo = gson.fromJson(responceArray[0], ModelMeteo::class.java)

                        val textviewPresion = findViewById<TextView>(R.id.resultpresion)
                        textviewPresion.text = modelmeteo.Presion
                        // Encuentra el TextView directamente
                        var textViewCurrentPresion = findViewById<TextView>(R.id.currentpresion)

// Guarda el color original
                        val originalColor = colorOriginal
// Cambia el color
                        textViewCurrentPresion.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))
// Programa la restauración del color después de 3 segundos
                        Handler().postDelayed({
                            // If another response arrives within the 3 seconds, it queues its own
                            // restore, and both write the same captured colour, so overlapping
                            // highlights end in the normal colour rather than pink.
                            textViewCurrentPresion.setTextColor(originalColor)
                        }, 3000)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {

                }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["PATH"] = "getmetereologiasbeem"
                    return headers
                }
            }

            // Queued before the next run is posted, so a response slower than 5 seconds overlaps
            // the following request.
            queue.add(stringRequestMeteoroPresion)

            // Volver a llamar al método después de 5 segundos
            actualizarDatosSensorpresion()
        }, 5000) // 5 segundos en milisegundos
    }

    /**
     * Every 10 seconds re-fetches the maximum, average and minimum and rewrites the three labels.
     * Unlike the first load in onCreate it does not touch the dialog, and an error leaves the old
     * values on screen.
     */
    fun actualizarDatoseEstadisticospresion() {
        handler.postDelayed({
            val stringRequestEstaPresion = object : StringRequest(
                Method.POST,
                getString(R.string.webservice) + "getesta1Presion.php", // URL que proporciona datos actualizados
                Response.Listener { response ->
                    try {
                        val responceArray: JsonArray = jsonParser.parse(response) as JsonArray
                        modelesta1m = gson.fromJson(responceArray[0], ModelEstadistica1M::class.java)

                        val textviewsupeP = findViewById<TextView>(R.id.resultsupeP)
                        textviewsupeP.text = modelesta1m.MaximoPre

                        val textviewproP = findViewById<TextView>(R.id.resultproP)
                        textviewproP.text = modelesta1m.PromedioPre

                        val textviewinfP = findViewById<TextView>(R.id.resultInfeP)
                        textviewinfP.text = modelesta1m.MinimoPre

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {

                }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["PATH"] = "getEstadistica1m"
                    return headers
                }
            }

            queue.add(stringRequestEstaPresion)

            // Volver a llamar al método después de 10 segundos
            actualizarDatoseEstadisticospresion()
        }, 10000) // 10 segundos en milisegundos
    }


    /**
     * Back does not return to the screen underneath; it starts MeteorologiaSbeem and finishes this
     * activity, so onDestroy ends the polling.
     */
    override fun onBackPressed() {
        var i = Intent(this, MeteorologiaSbeem::class.java)
        startActivity(i)
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // A null token removes every runnable still pending on this Handler. That ends each loop,
        // because a loop continues only by posting its next run.
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
