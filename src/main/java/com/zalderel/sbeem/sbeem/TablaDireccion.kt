/*
 * Shows a pull-to-refresh list of meteorological direction records loaded from the web service.
 * onCreate creates the parser, the Volley queue and a blocking progress dialog, then calls
 * cargarLista, which the swipe gesture calls again. Each load posts one request, maps the JSON
 * array reply to ModelMeteo objects and binds them to a new MenuTablaDireccion adapter. Every
 * outcome ends by dismissing the dialog and the refresh spinner.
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
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelMeteo

class TablaDireccion : AppCompatActivity() {

    /**
     * Reassigned to a new list on each successful load, so the old adapter keeps pointing at the
     * previous, cleared list.
     */
    internal var meteoList = ArrayList<ModelMeteo>()
    private var jsonParser: JsonParser? = null
    private var gson: Gson? = null

    /**
     * Only shown in onCreate and not cancelable, so it remains until a request outcome cancels it.
     */
    internal lateinit var progressDialog: ProgressDialog
    internal lateinit var queue: RequestQueue
    /**
     * Stays uninitialized until the first successful response; cargarLista guards its early notify
     * with isInitialized.
     */
    internal lateinit var adapter: MenuTablaDireccion


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabla_direccion)

        jsonParser = JsonParser()
        gson = Gson()

        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshDireccion)
        swipe.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { cargarLista() })

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        progressDialog.show()

        queue = Volley.newRequestQueue(this)

        cargarLista()


    }

    fun cargarLista() {
        // Clearing and notifying before the request empties the visible rows during reload; on the
        // first call there is no adapter to notify.
        meteoList.clear()
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        // The URL joins the webservice resource with the script name, and the server is told which
        // data to return only through the PATH header.
        val stringRequest = object : StringRequest(Request.Method.POST, resources.getString(R.string.webservice) + "getAlldireccion.php", Response.Listener<String> { s ->
            try {
                // If the body is not a JSON array, the cast throws and control goes to the catch,
                // which tells the user and stops the loading indicators.
                val jsonArray = jsonParser!!.parse(s) as JsonArray
                meteoList = ArrayList()
                val list = ArrayList<ModelMeteo>()

                for (i in 0 until jsonArray.size()) {
                    list.add(gson!!.fromJson(jsonArray[i], ModelMeteo::class.java))
                }

                // Mapping goes into a local list first, so a failing element leaves meteoList as
                // the empty list just created.
                for (o in list) {
                    meteoList.add(o)
                }

                // Each load builds a new adapter; a reply holding five objects yields five rows.
                adapter = MenuTablaDireccion(this, meteoList)
                val listView = findViewById<ListView>(R.id.DireccionListView)
                listView?.adapter = adapter


                adapter.notifyDataSetChanged()



                findViewById<TextView>(R.id.errormessageDireccion)!!.setText(getString(R.string.nodatarecorded))
                // When the reply is an empty array the list has no rows, and this TextView with
                // the no-data text is shown in its place.
                findViewById<ListView>(R.id.DireccionListView)!!.setEmptyView(findViewById<TextView>(R.id.errormessageDireccion))

                // meteoList is read when the item is tapped, so position 2 sends meteoList[2].id
                // from the latest load as the "id" extra.
                findViewById<ListView>(R.id.DireccionListView)!!.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
                    val intent = Intent(view.context, DetalleTablaDireccion::class.java).putExtra("id", meteoList[position].id)
                    view.context.startActivity(intent)
                }



                progressDialog.cancel()
                val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshDireccion)
                swipe.isRefreshing = false
            } catch (e: Exception) {
                e.printStackTrace()
                // This message means the data could not be read, unlike the no-connection message
                // used when the request itself fails.
                Toast.makeText(this@TablaDireccion, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                progressDialog.cancel()
                val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshDireccion)
                swipe.isRefreshing = false
            }
        }, Response.ErrorListener { _ ->
            progressDialog.cancel()
            // Any error Volley reports is shown as a missing internet connection, even when the
            // cause is different.
            Toast.makeText(this@TablaDireccion, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
            val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshDireccion)
            swipe.isRefreshing = false
        }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getdireccion"
                return params
            }


        }

        queue.add(stringRequest)
    }

    /**
     * Back starts MeteorologiaSbeem as a new activity and finishes this one instead of using the
     * back stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MeteorologiaSbeem::class.java))
        finish()

    }

    override fun onDestroy() {
        // Halts the queue's dispatchers so that waiting requests are not run after the activity is
        // destroyed.
        queue.stop()
        super.onDestroy()
    }
}
