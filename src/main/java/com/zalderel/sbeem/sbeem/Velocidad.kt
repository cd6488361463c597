/*
 * Fetches speed data from a web service and shows it as a line chart, a current reading and three
 * figures taken from the statistics record's Maximo, Promedio and Minimo fields. onCreate shows a
 * progress dialog that the user cannot cancel, then sends one POST request for each of the three
 * views on a shared Volley queue. The first of their callbacks to run closes the dialog, whether
 * it succeeded, failed to parse or failed on the network. Three loops on one Handler then repeat
 * the requests every 5 s (current reading), 10 s (statistics) and 66 s (chart) until onDestroy
 * clears the Handler.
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

class Velocidad : AppCompatActivity() {

    /**
     * One parser and one Gson serve all six response callbacks below.
     */
    private var jsonParser = JsonParser()
    private var gson = Gson()
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run there.
     * It holds all three polling loops.
     */
    private val handler = Handler()
    // The label's colour before its first highlight, which every highlight restores.
    private val colorOriginal by lazy { findViewById<TextView>(R.id.titulo_grafica_velocidad).currentTextColor }
    internal lateinit var bundle:Bundle
    /**
     * Both the chart and current-reading callbacks overwrite this with the first record of their
     * reply, so it holds whichever of those replies arrived last.
     */
    internal lateinit var modelmeteo:ModelMeteo
    /**
     * Holds the first record of the latest statistics reply.
     */
    internal lateinit var modelesta1m:ModelEstadistica1M
    /**
     * Shared by the three requests in onCreate. The first callback to run dismisses it, even if
     * the other two have not answered yet.
     */
    internal lateinit var progressDialog:ProgressDialog
    internal lateinit var queue:RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velocidad)

        // One queue carries both the initial requests and every polled one.
        queue = Volley.newRequestQueue(this)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        // The user cannot dismiss it, so the screen stays covered until one of the three requests
        // answers or fails.
        progressDialog.setCancelable(false)
        progressDialog.show()

        val button_tabla_velocidad = findViewById<Button>(R.id.btnTablaVelocidad)
        // Finishing after starting the table screen leads to onDestroy, which ends the polling
        // loops.
        button_tabla_velocidad.setOnClickListener { view: View? ->
            val intent = Intent(this, TablaVelocidad::class.java)
            startActivity(intent)
            finish() }

        // Initial chart load. actualizarGraficaSensorVelocidad rebuilds the same request every 66
        // s, so a change to the URL, header or chart style must be made in both places.
        var string_grafica = object: StringRequest(Method.POST, getString(R.string.webservice)+"GraficaFullVelocidad.php",
                Response.Listener {
                    try {
                        // A reply that is not a JSON array fails this cast, and an empty array
                        // fails get(0). Either case goes to the catch, which leaves the chart
                        // unset but still closes the dialog.
                        var array = jsonParser.parse(it) as JsonArray
                        modelmeteo = gson.fromJson(array.get(0),ModelMeteo::class.java)
                        var chartV: LineChart = findViewById(R.id.velov_graph)
                        val des_graph_velocidad = Description()
                        // An empty description text stops the chart from drawing its default
                        // description label.
                        des_graph_velocidad.setText("")
                        chartV.setDescription(des_graph_velocidad)
                        // X is the record's position in the reply, not its time. Records with
                        // speeds 3.5, 4 and 2.1 become points (0, 3.5), (1, 4) and (2, 2.1), and
                        // each Entry carries the fecha value as its data object.
                        var count_x = 0
                        var entradas_graphVelocidad : MutableList<Entry> = ArrayList()
                        var dataV : LineData
                        for (i in array) {
                            var model_meteo_graph_velocidad: ModelMeteo = gson.fromJson(i, ModelMeteo::class.java)
                            var valorVelocidad = model_meteo_graph_velocidad.Velocidad.toFloat()
                            var fecha_grafica = model_meteo_graph_velocidad.fecha
                            entradas_graphVelocidad.add(Entry(count_x.toFloat(), valorVelocidad,fecha_grafica))
                            count_x++
                        }
                        var set_velocidad = LineDataSet(entradas_graphVelocidad, getString(R.string.velocidad_del_viento))
                        dataV = LineData(set_velocidad)
                        set_velocidad.color = Color.rgb(252, 1, 107)
                        set_velocidad.lineWidth = 1.5f
                        set_velocidad.setCircleColor(Color.rgb(252, 1, 107))
                        set_velocidad.circleRadius = 1.0f
                        set_velocidad.fillColor = Color.rgb(252, 1, 107)
                        set_velocidad.mode = LineDataSet.Mode.LINEAR
                        // Per-point value labels are off, so the value text size and colour below
                        // only show if this is switched on.
                        set_velocidad.setDrawValues(false)
                        set_velocidad.valueTextSize = 6f
                        set_velocidad.valueTextColor = Color.rgb(2, 15, 151)
                        // setData replaces the chart's data set, and invalidate redraws the chart
                        // with it.
                        chartV.setData(dataV)
                        chartV.invalidate()
                        progressDialog.cancel()

                    }catch (e: Exception){
                        e.printStackTrace()
                        progressDialog.cancel()

                    }

                },
                Response.ErrorListener {
                    // A network or HTTP failure also closes the dialog and leaves the views as the
                    // layout defines them.
                    progressDialog.cancel()
                }){

            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                var params = HashMap<String,String>()
                params["PATH"] = "getgraficafull"
                return params
            }
        }
        // Volley can run these three requests in parallel, so their replies may arrive in any
        // order.
        queue.add(string_grafica)

        // Initial statistics load, repeated every 10 s by actualizarDatoseEstadisticosVelocidad.
        var string_estadistica = object: StringRequest(Method.POST, getString(R.string.webservice)+"getesta1Velocidad.php",
                Response.Listener {
                    try {
                        var array = jsonParser.parse(it) as JsonArray
                        // Only the first record is read; any further records in the array are
                        // ignored.
                        modelesta1m = gson.fromJson(array.get(0), ModelEstadistica1M::class.java)
                        var ress_super_ve: TextView = findViewById(R.id.resultsupeV)
                        ress_super_ve.setText(modelesta1m.MaximoVel)
                        var res_super_protioV: TextView = findViewById(R.id.resultproV)
                        res_super_protioV.setText(modelesta1m.PromedioVel)
                        var res_super_infeV: TextView = findViewById(R.id.resultInfeV)
                        res_super_infeV.setText(modelesta1m.MinimoVel)
                        progressDialog.cancel()
                    }catch (e: Exception){
                        e.printStackTrace()
                        progressDialog.cancel()

                    }

                },
                Response.ErrorListener {
                    progressDialog.cancel()
                }){

            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                var params = HashMap<String,String>()
                params["PATH"] = "getEstadistica1m"
                return params
            }
        }
        queue.add(string_estadistica)

        // Initial current-reading load, repeated every 5 s by actualizarDatosSensorVelocidad,
        // which also flashes the title.
        var string_meteorologia = object: StringRequest(Method.POST, getString(R.string.webservice)+"getMeteorologiaSbeemVelocidad.php",
                Response.Listener {
                    try {
                        var array = jsonParser.parse(it) as JsonArray
                        modelmeteo = gson.fromJson(array.get(0),ModelMeteo::class.java)
                        var res_Velocidad: TextView = findViewById(R.id.resultvelocidad)
                        res_Velocidad.setText(modelmeteo.Velocidad)
                        progressDialog.cancel()
                    }catch (e: Exception){
                        e.printStackTrace()
                        progressDialog.cancel()
                    }
                },
                Response.ErrorListener {
                    progressDialog.cancel()
                }){

            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                var params = HashMap<String,String>()
                params["PATH"] = "getmetereologiasbeem"
                return params
            }
        }
        queue.add(string_meteorologia)

        // Each loop sends its first poll one interval after this call (5 s, 66 s and 10 s), so the
        // requests above fill the screen until then.
        actualizarDatosSensorVelocidad()
        actualizarGraficaSensorVelocidad()
        actualizarDatoseEstadisticosVelocidad()
    }
    // Each refresh re-posts itself, so the data is polled periodically
    fun actualizarGraficaSensorVelocidad(){
        // The runnable queues the request and then schedules its next run straight away, without
        // waiting for the reply. Sends therefore stay 66 s apart even when a reply is slow, and
        // several requests can be in flight at once.
        handler.postDelayed(object: Runnable {
            override fun run() {
                var graf_vel : StringRequest = object : StringRequest(Method.POST, getString(R.string.webservice)+"GraficaFullVelocidad.php", Response.Listener {
                    try {

                        var array = jsonParser.parse(it) as JsonArray
                        modelmeteo = gson.fromJson(array.get(0),ModelMeteo::class.java)
                        var chartV: LineChart = findViewById(R.id.velov_graph)
                        val des_graph_velocidad = Description()
                        des_graph_velocidad.setText("")
                        chartV.setDescription(des_graph_velocidad)
                        var count_x = 0
                        var entradas_graphVelocidad : MutableList<Entry> = ArrayList()
                        var dataV : LineData
                        for (i in array) {
                            var model_meteo_graph_velocidad: ModelMeteo = gson.fromJson(i, ModelMeteo::class.java)
                            var valorVelocidad = model_meteo_graph_velocidad.Velocidad.toFloat()
                            var fecha_grafica = model_meteo_graph_velocidad.fecha
                            entradas_graphVelocidad.add(Entry(count_x.toFloat(), valorVelocidad,fecha_grafica))
                            count_x++
                        }
                        var set_velocidad = LineDataSet(entradas_graphVelocidad, getString(R.string.velocidad_del_viento))
                        dataV = LineData(set_velocidad)
                        set_velocidad.color = Color.rgb(252, 1, 107)
                        set_velocidad.lineWidth = 1.5f
                        set_velocidad.setCircleColor(Color.rgb(252, 1, 107))
                        set_velocidad.circleRadius = 1.0f
                        set_velocidad.fillColor = Color.rgb(252, 1, 107)
                        set_velocidad.mode = LineDataSet.Mode.LINEAR
                        set_velocidad.setDrawValues(false)
                        set_velocidad.valueTextSize = 6f
                        set_velocidad.valueTextColor = Color.rgb(2, 15, 151)
                        chartV.setData(dataV)
                        // Unlike the initial load, a polled update has no dialog to close.
                        chartV.invalidate()


                    }catch (e: Exception){
                        e.printStackTrace()

                    }
                },
                        Response.ErrorListener {

                        }){

                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): MutableMap<String, String> {
                        var params = HashMap<String,String>()
                        params["PATH"] = "getgraficafull"
                        return params
                    }
                }
                queue.add(graf_vel)
                actualizarGraficaSensorVelocidad()
            }
        },66000)
    }
    /**
     * Polls the current reading every 5 s. Each reply that parses also flashes the chart title.
     */
    fun actualizarDatosSensorVelocidad(){
        handler.postDelayed(object : Runnable {
            override fun run() {
                var stringVelocidad : StringRequest = object : StringRequest(Method.POST, getString(R.string.webservice)+"getMeteorologiaSbeemVelocidad.php", Response.Listener {
                    try {

                        val array: JsonArray = jsonParser.parse(it) as JsonArray
                        modelmeteo = gson.fromJson(array.get(0), ModelMeteo::class.java)
                        val resultvelocidad: TextView = this@Velocidad.findViewById(R.id.resultvelocidad)
                        resultvelocidad.setText(modelmeteo.Velocidad)
                        // Briefly highlight the title to signal fresh data, then restore its color
                        val titulo: TextView = findViewById(R.id.titulo_grafica_velocidad)
                        val color_actual = colorOriginal
                        // For example, a reply at 5.2 s turns the title pink until 8.2 s, before
                        // the next poll is sent at 10 s.
                        titulo.setTextColor(ContextCompat.getColor(this@Velocidad, R.color.md_pink_A400))
                        // The restore runs on a new Handler created on the main thread, separate
                        // from the polling handler field.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                titulo.setTextColor(color_actual)
                            }
                        }, 3000)
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { }) {

                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): MutableMap<String, String> {
                        var params = HashMap<String,String>()
                        params["PATH"] = "getmetereologiasbeem"
                        return params
                    }
                }
                queue.add(stringVelocidad)

                // The loop re-posts itself whether or not the request succeeds.
                actualizarDatosSensorVelocidad()
                }
        },5000)
    }
    /**
     * Polls the statistics every 10 s and writes the first record's three values into their views.
     * It works like the initial request but has no dialog.
     */
    fun actualizarDatoseEstadisticosVelocidad(){

        handler.postDelayed(object: Runnable {
            override fun run() {
                var stringdatosestadisticos: StringRequest = object : StringRequest(Method.POST, getString(R.string.webservice)+ "getesta1Velocidad.php", Response.Listener {
                    try {
                        val array: JsonArray = jsonParser.parse(it) as JsonArray
                        modelesta1m = gson.fromJson(array.get(0), ModelEstadistica1M::class.java)
                        val res_super_ve: TextView = this@Velocidad.findViewById(R.id.resultsupeV)
                        res_super_ve.setText(modelesta1m.MaximoVel)
                        val  res_super_protioV: TextView = this@Velocidad.findViewById(R.id.resultproV)
                        res_super_protioV.setText(modelesta1m.PromedioVel)
                        val  res_super_infeV: TextView = this@Velocidad.findViewById(R.id.resultInfeV)
                        res_super_infeV.setText(modelesta1m.MinimoVel)
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { }) {

                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): MutableMap<String, String> {
                        var params = HashMap<String,String>()
                        params["PATH"] = "getEstadistica1m"
                        return params
                    }
                }
                queue.add(stringdatosestadisticos)
                actualizarDatoseEstadisticosVelocidad()

            }
        },10000)
    }

    /**
     * Back opens a new MeteorologiaSbeem and finishes this screen, which also ends its polling.
     */
    override fun onBackPressed() {
        var intent = Intent(this,MeteorologiaSbeem::class.java)
        startActivity(intent)
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // Passing null removes every pending runnable and message on this handler, so none of the
        // three loops runs again.
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
