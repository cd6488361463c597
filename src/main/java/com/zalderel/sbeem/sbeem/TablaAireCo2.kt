/*
 * Shows a pull-to-refresh list of CO2 air-quality records loaded from the web service. onCreate
 * sets up the parser, the Volley queue and a blocking progress dialog, then calls cargarLista1CO2,
 * which the swipe gesture also calls. Each load posts one request, maps the JSON array reply to
 * ModelAire objects and binds them to a new MenuTablaAire adapter. Success, bad data and network
 * failure all end by hiding the dialog and the refresh spinner.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAire

class TablaAireCo2 : AppCompatActivity() {

    /**
     * Replaced by a fresh list on every successful load, so the previous adapter, which holds the
     * old reference, stops seeing new rows.
     */
    internal var aireList = ArrayList<ModelAire>()
    private var jsonParser: JsonParser? = null
    private var gson: Gson? = null

    /**
     * Shown only in onCreate and not cancelable by the user, so it stays up until one of the
     * request outcomes calls cancel.
     */
    internal lateinit var progressDialog: ProgressDialog
    internal lateinit var queue: RequestQueue
    /**
     * Uninitialized until the first successful response, which is why cargarLista1CO2 checks
     * isInitialized before notifying it.
     */
    internal lateinit var adapter: MenuTablaAire


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabla_aire_co2)

        jsonParser = JsonParser()
        gson = Gson()

        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshaireCO2)
        swipe.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { cargarLista1CO2() })

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        progressDialog.show()

        queue = Volley.newRequestQueue(this)

        cargarLista1CO2()


    }

    fun cargarLista1CO2() {
        // Clearing and notifying first blanks the visible rows while the request runs; on the
        // first call no adapter exists yet, so only the list is cleared.
        aireList.clear()
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        // The URL is the webservice string resource plus the script name; getParams is not
        // overridden, so the only request data is the PATH header below.
        val stringRequest = object : StringRequest(Request.Method.POST, resources.getString(R.string.webservice) + "getAllairookaircalidadproCO2.php", Response.Listener<String> { s ->
            try {
                // If the body is not a JSON array, the cast throws and control goes to the catch,
                // which tells the user and stops the loading indicators.
                val jsonArray = jsonParser!!.parse(s) as JsonArray
                aireList = ArrayList()
                val list = ArrayList<ModelAire>()

                for (i in 0 until jsonArray.size()) {
                    list.add(gson!!.fromJson(jsonArray[i], ModelAire::class.java))
                }

                // Rows are mapped into a local list first, so if an element fails to map, aireList
                // stays the empty list created above.
                for (o in list) {
                    aireList.add(o)
                }

                // A new adapter is built on each load rather than refilling the old one; a reply
                // of three objects gives three rows.
                adapter = MenuTablaAire(this, aireList)
                val listView = findViewById<ListView>(R.id.calidadListViewCO2)
                listView?.adapter = adapter


                adapter.notifyDataSetChanged()



                findViewById<TextView>(R.id.errormessageaireCO2).setText(getString(R.string.sindatosregisrados))
                // With an empty array the adapter has no rows, so the list hides and this TextView
                // shows the no-data message.
                findViewById<ListView>(R.id.calidadListViewCO2).setEmptyView(findViewById<TextView>(R.id.errormessageaireCO2))

                // The handler reads the aireList property when tapped, so it indexes the latest
                // loaded list; tapping position 1 sends aireList[1].id as the "id" extra.
                findViewById<ListView>(R.id.calidadListViewCO2).onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
                    val intent = Intent(view.context, DetalleTablaAireCo2::class.java).putExtra("id", aireList[position].id)
                    view.context.startActivity(intent)
                }



                progressDialog.cancel()
                val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshaireCO2)
                swipe.isRefreshing = false
            } catch (e: Exception) {
                e.printStackTrace()
                // The user sees a generic not-loaded message here, distinct from the no-connection
                // message used for request failures.
                Toast.makeText(this@TablaAireCo2, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                progressDialog.cancel()
                val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshaireCO2)
                swipe.isRefreshing = false
            }
        }, Response.ErrorListener { _ ->
            progressDialog.cancel()
            // Every failure that Volley reports is shown as a missing connection, whatever its
            // actual cause.
            Toast.makeText(this@TablaAireCo2, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
            val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshaireCO2)
            swipe.isRefreshing = false
        }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getcalidadtodos"
                return params
            }


        }

        queue.add(stringRequest)
    }

    /**
     * Back opens calidad_sbeem as a new activity and finishes this one instead of returning
     * through the back stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, calidad_sbeem::class.java))
        finish()

    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting are not processed
        // once the activity is gone.
        queue.stop()
        super.onDestroy()
    }
}
