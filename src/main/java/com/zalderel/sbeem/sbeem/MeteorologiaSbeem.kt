/*
 * Shows the latest weather-station readings (wind direction, humidity with temperature, wind
 * speed, pressure and pH), fetched from five web-service scripts whose base URL comes from a
 * string resource. onCreate sends one POST for each reading through a shared Volley queue while a
 * non-cancellable progress dialog is on screen, then starts five handler loops that repeat those
 * requests every 5 seconds. Each response is parsed as a JSON array whose first element is mapped
 * onto the shared modelmeteo field, and the value is written into that reading's result label.
 * Poll responses also turn the matching header label pink for 3 seconds, using colores to restore
 * the colour. onDestroy ends the loops and stops the queue.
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
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelMeteo

import java.util.HashMap

/**
 * Each navigation button and Back start another screen and then finish this instance, so onDestroy
 * runs and its polling loops end instead of running on in the background.
 */
class MeteorologiaSbeem : AppCompatActivity() {
    /**
     * One Volley queue carries the initial batch and every poll, so stopping it in onDestroy halts
     * the requests of all five loops together.
     */
    internal lateinit var queue : RequestQueue
    internal lateinit var progressDialog: ProgressDialog
    /**
     * Overwritten by every response. Each listener reads it only inside the callback that assigned
     * it, and Volley delivers responses on the main thread, so one response's values are never
     * mixed with another's.
     */
    internal lateinit var modelmeteo: ModelMeteo
    internal lateinit var bundle: Bundle
    private var jsonParser = JsonParser()
    private var gson = Gson()
    /**
     * Created on the main thread, so the five poll loops run their runnables there. It is the only
     * handler the loops post to, which is what lets onDestroy clear them all with one call.
     */
    private val handler = Handler()
    // Each header label's colour before its first highlight, by view id, which every highlight restores.
    private val colores = HashMap<Int, Int>()
    /**
     * Order matters: the queue and dialog exist before any request is added, and the loops start
     * last, so the first poll of each reading runs 5 seconds after the initial batch is queued.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meteorologia_sbeem)
        queue = Volley.newRequestQueue(this)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        // The user cannot dismiss it; only the request callbacks below close it.
        progressDialog.show()
        val btnTemperaturaA =findViewById<Button>(R.id.btnTemperaturaA)
        // Each of these buttons opens one reading's screen and finishes this one, which ends its
        // polling through onDestroy.
        btnTemperaturaA.setOnClickListener {
            val Intent1 = Intent(this,Temperatura::class.java)
            startActivity(Intent1)
            finish()
        }
        val btnhumedadA =findViewById<Button>(R.id.btnHumedadA)
        btnhumedadA.setOnClickListener {
            val Intent2 = Intent(this,Humedad::class.java)
            startActivity(Intent2)
            finish()
        }
        val btnpresionA =findViewById<Button>(R.id.btnPresionA)
        btnpresionA.setOnClickListener {
            val Intent3 = Intent(this,presion::class.java)
            startActivity(Intent3)
            finish()
        }
        val btnvelocidadA =findViewById<Button>(R.id.btnVelocidadA)
        btnvelocidadA.setOnClickListener {
            val Intent4 = Intent(this,Velocidad::class.java)
            startActivity(Intent4)
            finish()
        }
        val btndireccionA =findViewById<Button>(R.id.btnDireccionA)
        btndireccionA.setOnClickListener {
            val Intent5 = Intent(this,Direccion::class.java)
            startActivity(Intent5)
            finish()
        }
        val btnphA =findViewById<Button>(R.id.btnPhA)
        btnphA.setOnClickListener {
            val Intent6 = Intent(this,pH::class.java)
            startActivity(Intent6)
            finish()
        }
        val btnodataA =findViewById<Button>(R.id.btnOdataA)
        btnodataA.setOnClickListener {
            // Targets this same class. The fresh instance reruns onCreate, sending the initial
            // requests again and starting new loops, while finishing this instance removes the old
            // loops.
            val Intent7 = Intent(this,MeteorologiaSbeem::class.java)
            startActivity(Intent7)
            finish()
        }
        // The five initial requests run with no order among them. Every callback closes the
        // dialog, so it disappears as soon as the first one finishes, and other labels may still
        // show their layout text at that moment.
        val requestDireccion = object : StringRequest(
            Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemDireccion.php",
            Response.Listener { response ->
                try {
                    // For example, a body like [{...}] gives its first element, which Gson maps
                    // onto ModelMeteo by field name. An empty array throws on index 0 and a
                    // non-array body fails the cast; both end in the catch.
                    val jsonArray = jsonParser.parse(response) as JsonArray
                    modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                    val Direccion: TextView =findViewById(R.id.ResultDireccionA)
                    Direccion.text= modelmeteo.Direccion
                    progressDialog.cancel()
                }catch (e: Exception){
                    e.printStackTrace()
                    // Closing the dialog in the catch as well keeps a malformed body from leaving
                    // the non-cancellable dialog on screen.
                    progressDialog.cancel()
                }
            },
            Response.ErrorListener {
                // Network or server errors also close the dialog; the label keeps whatever text
                // the layout gave it.
                progressDialog.cancel()
            }
        ) {
            // Every request in this class sends this same single header with a fixed value and
            // overrides no body or parameters.
            override fun getHeaders(): MutableMap<String, String> {
                var headers = HashMap<String, String>()
                headers["PATH"] = "getmetereologiasbeem"
                return headers
            }
        }
        queue.add(requestDireccion)
        // Humidity and temperature come from one response, so the temperature label is filled by
        // the humidity-and-pressure script rather than a separate one.
        val requestHumedad = object : StringRequest(
            Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemHumedadyPresion.php",
            Response.Listener { response ->
                try {
                    val jsonArray = jsonParser.parse(response) as JsonArray
                    modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                    val Humedad: TextView =findViewById(R.id.ResultHumedadA)
                    Humedad.text= modelmeteo.Humedad
                    val Temperatura: TextView =findViewById(R.id.ResultTemperaturaA)
                    Temperatura.text= modelmeteo.Temperatura
                    progressDialog.cancel()
                }catch (e: Exception){
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            },
            Response.ErrorListener {
                progressDialog.cancel()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                var headers = HashMap<String, String>()
                headers["PATH"] = "getmetereologiasbeem"
                return headers
            }
        }
        queue.add(requestHumedad)
        val requestVelocidad = object : StringRequest(
            Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemVelocidad.php",
            Response.Listener { response ->
                try {
                    val jsonArray = jsonParser.parse(response) as JsonArray
                    modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                    val Velocidad: TextView =findViewById(R.id.ResultVelocidadA)
                    Velocidad.text= modelmeteo.Velocidad
                    progressDialog.cancel()
                }catch (e: Exception){
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            },
            Response.ErrorListener {
                progressDialog.cancel()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                var headers = HashMap<String, String>()
                headers["PATH"] = "getmetereologiasbeem"
                return headers
            }
        }
        queue.add(requestVelocidad)
        val requestPresion = object : StringRequest(
            Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemPresion.php",
            Response.Listener { response ->
                try {
                    val jsonArray = jsonParser.parse(response) as JsonArray
                    modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                    val Presion: TextView =findViewById(R.id.ResultPresionA)
                    Presion.text= modelmeteo.Presion
                    progressDialog.cancel()
                }catch (e: Exception){
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            },
            Response.ErrorListener {
                progressDialog.cancel()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                var headers = HashMap<String, String>()
                headers["PATH"] = "getmetereologiasbeem"
                return headers
            }
        }
        queue.add(requestPresion)
        val requestph = object : StringRequest(
            Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemph.php",
            Response.Listener { response ->
                try {
                    val jsonArray = jsonParser.parse(response) as JsonArray
                    modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                    val ph: TextView =findViewById(R.id.ResultPHA)
                    ph.text= modelmeteo.ph
                    progressDialog.cancel()
                }catch (e: Exception){
                    e.printStackTrace()
                    progressDialog.cancel()
                }
            },
            Response.ErrorListener {
                progressDialog.cancel()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                var headers = HashMap<String, String>()
                headers["PATH"] = "getmetereologiasbeem"
                return headers
            }
        }
        queue.add(requestph)
        // Starts five independent loops. Humidity and temperature share the first one, so no
        // separate temperature request exists.
        actualizarDatosSensorTemperatura()
        actualizarDatosSensorPresion()
        actualizarDatosSensorVelocidad()
        actualizarDatosSensorDireccion()
        actualizarDatosSensorPH()
    }
    // Polls every 5 seconds and highlights the updated labels for 3 seconds
    fun actualizarDatosSensorTemperatura(){
        // The runnable queues the request and reschedules itself without waiting for the response.
        // If the server takes longer than 5 seconds, several requests to the same script can
        // therefore be pending at once.
        handler.postDelayed({
            val requestHumedad = object : StringRequest(
                Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemHumedadyPresion.php",
                Response.Listener { response ->
                    try {
                        val jsonArray = jsonParser.parse(response) as JsonArray
                        modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                        val Humedad: TextView =findViewById(R.id.ResultHumedadA)
                        Humedad.text= modelmeteo.Humedad
                        val ThHumedad: TextView = findViewById(R.id.th_humedad)
                        // Keeps the label's color from before any highlight so it can be restored
                        // after this one.
                        val Text=colores.getOrPut(R.id.th_humedad) { ThHumedad.currentTextColor }
                        // Worked timing: at a response the label's colour is saved (first time
                        // only) and it turns pink, and 3 seconds later the saved colour returns.
                        // The next poll is queued 5 seconds after this one, so with quick replies
                        // the label stays in its own colour for about 2 seconds between
                        // highlights.
                        ThHumedad.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))
                        val Temperatura: TextView =findViewById(R.id.ResultTemperaturaA)
                        Temperatura.text= modelmeteo.Temperatura
                        val ThTemperatura: TextView = findViewById(R.id.TemperaturaT)
                        val Texto=colores.getOrPut(R.id.TemperaturaT) { ThTemperatura.currentTextColor }
                        ThTemperatura.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))
                        // The no-argument Handler binds to the looper of the thread running this
                        // listener, the main thread.
                        Handler().postDelayed({
                            ThTemperatura.setTextColor(Texto)
                            ThHumedad.setTextColor(Text)
                        }, 3000)
                    }catch (e: Exception){
                        // A failed parse is only logged and leaves the labels as they were. The
                        // loop still continues, because its next run is scheduled independently of
                        // this response.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    var headers = HashMap<String, String>()
                    headers["PATH"] = "getmetereologiasbeem"
                    return headers
                }
            }
            // Adding the request only queues it; the listener above runs later, when the response
            // arrives.
            queue.add(requestHumedad)
            // Calling itself from inside the posted runnable schedules the next run 5 seconds
            // later, until onDestroy removes these callbacks.
            actualizarDatosSensorTemperatura()
        },5000)
    }
    fun actualizarDatosSensorPresion(){
        // Same pattern as the humidity loop, for pressure alone: it refreshes the label that the
        // initial pressure request filled and makes the pressure header flash.
        handler.postDelayed({
            val requestPresion = object : StringRequest(
                Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemPresion.php",
                Response.Listener { response ->
                    try {
                        val jsonArray = jsonParser.parse(response) as JsonArray
                        modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                        val Presion: TextView =findViewById(R.id.ResultPresionA)
                        Presion.text= modelmeteo.Presion
                        val ThPresion: TextView = findViewById(R.id.th_presion)
                        // If a second response arrives within 3 seconds, getOrPut still returns
                        // the colour saved before any highlight rather than the current pink, so
                        // when both restores run the label ends in its original colour.
                        val Text=colores.getOrPut(R.id.th_presion) { ThPresion.currentTextColor }
                        ThPresion.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))
                        Handler().postDelayed({
                            ThPresion.setTextColor(Text)
                        }, 3000)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    var headers = HashMap<String, String>()
                    headers["PATH"] = "getmetereologiasbeem"
                    return headers
                }
            }
            queue.add(requestPresion)
            actualizarDatosSensorPresion()
        },5000)
    }
    /**
     * Polls wind speed every 5 seconds, with the same highlight, restore and silent-error handling
     * as the other loops.
     */
    fun actualizarDatosSensorVelocidad(){
        handler.postDelayed({
            val requestVelocidad = object : StringRequest(
                Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemVelocidad.php",
                Response.Listener { response ->
                    try {
                        val jsonArray = jsonParser.parse(response) as JsonArray
                        modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                        val Velocidad: TextView =findViewById(R.id.ResultVelocidadA)
                        Velocidad.text= modelmeteo.Velocidad
                        val ThVelocidad: TextView = findViewById(R.id.th_velocidad_sbeem)
                        val Text=colores.getOrPut(R.id.th_velocidad_sbeem) { ThVelocidad.currentTextColor }
                        ThVelocidad.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))
                        Handler().postDelayed({
                            ThVelocidad.setTextColor(Text)
                        }, 3000)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    var headers = HashMap<String, String>()
                    headers["PATH"] = "getmetereologiasbeem"
                    return headers
                }
            }
            queue.add(requestVelocidad)
            actualizarDatosSensorVelocidad()
        },5000)
    }
    /**
     * Polls wind direction every 5 seconds, refreshing the label first filled by requestDireccion
     * in onCreate.
     */
    fun actualizarDatosSensorDireccion(){
        handler.postDelayed({
            val requestDireccion = object : StringRequest(
                Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemDireccion.php",
                Response.Listener { response ->
                    try {
                        val jsonArray = jsonParser.parse(response) as JsonArray
                        modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                        val Direccion: TextView =findViewById(R.id.ResultDireccionA)
                        Direccion.text= modelmeteo.Direccion
                        val ThDireccion: TextView = findViewById(R.id.th_direccion)
                        val Text=colores.getOrPut(R.id.th_direccion) { ThDireccion.currentTextColor }
                        ThDireccion.setTextColor(ContextCompat.getColor(this, R.color.md_pink_A400))
                        Handler().postDelayed({
                            ThDireccion.setTextColor(Text)
                        }, 3000)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    var headers = HashMap<String, String>()
                    headers["PATH"] = "getmetereologiasbeem"
                    return headers
                }
            }
            queue.add(requestDireccion)
            actualizarDatosSensorDireccion()
        },5000)
    }

    /**
     * Polls pH every 5 seconds. As in the other loops, the empty error listener leaves the last
     * shown value in place.
     */
    fun actualizarDatosSensorPH(){
        handler.postDelayed({
            val requestph = object : StringRequest(
                Request.Method.POST,getString(R.string.webservice)+"getMeteorologiaSbeemph.php",
                Response.Listener { response ->
                    try {
                        val jsonArray = jsonParser.parse(response) as JsonArray
                        modelmeteo = gson.fromJson(jsonArray[0],ModelMeteo::class.java)
                        val ph: TextView =findViewById(R.id.ResultPHA)
                        ph.text= modelmeteo.ph
                        val ThPH: TextView = findViewById(R.id.ThPH)
                        val Text = colores.getOrPut(R.id.ThPH) { ThPH.currentTextColor }

                        ThPH.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.md_pink_A400
                            )
                        )
                        // This restore is posted to a new Handler rather than the field, so
                        // onDestroy's removal does not cancel it, and a restore still pending at
                        // that point runs on this instance's views.
                        Handler().postDelayed({
                            ThPH.setTextColor(Text)
                        }, 3000)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    var headers = HashMap<String, String>()
                    headers["PATH"] = "getmetereologiasbeem"
                    return headers
                }
            }
            queue.add(requestph)
            actualizarDatosSensorPH()
        },5000)
    }
    /**
     * Back opens Menumeteo as a new activity and finishes this one, instead of returning to
     * whatever screen is beneath it on the back stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(this,Menumeteo::class.java))
        finish()
    }

    // Ends the polls and stops the queue when the screen closes, so it sends no more requests.
    override fun onDestroy() {
        // A null token removes every runnable posted through this handler. Each loop reschedules
        // only from inside its own runnable, so all five loops stop here.
        handler.removeCallbacksAndMessages(null)
        queue.stop()
        super.onDestroy()
    }
}
