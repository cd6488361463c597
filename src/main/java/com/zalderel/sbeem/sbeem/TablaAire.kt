/*
 * Shows a list of air-quality records fetched from a web service, refreshed by a swipe gesture,
 * and opens a detail screen for a tapped row. onCreate sets up Gson, the JSON parser, the progress
 * dialog and one Volley queue, then calls cargarLista1; the swipe gesture calls it again later.
 * Each load clears the list, posts a request with a PATH header, and on success rebuilds the list
 * and the adapter from the JSON array. The queue lasts as long as the activity and is stopped in
 * onDestroy.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAire

class TablaAire : AppCompatActivity() {
    /**
     * Each successful load replaces this with a new list. The click listener reads it by position,
     * so it has to match the order of the adapter's rows.
     */
    internal var AireList = ArrayList<ModelAire>()
    internal lateinit var queue: RequestQueue
    internal lateinit var progressDialog: ProgressDialog
    internal lateinit var adapter: MenuTablaAire
    private var gson: Gson? = null
    private var jsonParser: JsonParser? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabla_aire)
        jsonParser = JsonParser()
        gson = Gson()
        val swRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshaire)
        swRefresh.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                cargarLista1()
            }
        })
        progressDialog = ProgressDialog(this@TablaAire)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The queue must exist before cargarLista1 runs, because that method adds to it without
        // checking.
        queue = Volley.newRequestQueue(this@TablaAire)

        cargarLista1()

    }


    fun cargarLista1(){
        // Clearing the list and notifying the adapter empties the view while the request is in
        // flight. On the first load no adapter exists yet, so the check skips the notify.
        AireList.clear()
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        val request = object : StringRequest(Request.Method.POST, getString(R.string.webservice)+"getAllairookaircalidadproCO.php",
            Response.Listener<String> { response ->
                try {
                    val jsonElement = jsonParser!!.parse(response)
                    // If the body is a JSON object or anything other than an array, this cast
                    // throws. The catch below then shows the "data not loaded" toast.
                    val aire = jsonElement as JsonArray

                    AireList = ArrayList()
                    val listAire: MutableCollection<ModelAire> = mutableListOf()
                    for (aireInfo in 0 until aire.size()) {
                        listAire.add(gson!!.fromJson(aire.get(aireInfo), ModelAire::class.java))
                    }
                    for (item in listAire){
                        AireList.add(item)
                    }

                    // A new adapter is built around the new list on every load instead of updating
                    // the old one.
                    adapter = MenuTablaAire(this@TablaAire, AireList)
                   val listView = findViewById<ListView>(R.id.calidadListView)
                    if (listView != null) {
                        listView.adapter = adapter
                    }
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.errormessageaire).text = getString(R.string.sindatosregisrados)
                    // When the array is empty, the list shows this message view instead of rows.
                    findViewById<ListView>(R.id.calidadListView).emptyView = findViewById<TextView>(R.id.errormessageaire)

                    findViewById<ListView>(R.id.calidadListView).onItemClickListener = object: AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            val intent = Intent(view!!.context, DetalleTablaAire::class.java)
                            intent.putExtra("id", AireList[position].id)
                            view.context.startActivity(intent)
                        }
                    }
                    // The dialog is shown only in onCreate, so during later swipe loads this
                    // cancel has nothing visible to close. The line after it ends the refresh
                    // spinner.
                    progressDialog.cancel()
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshaire).isRefreshing = false
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@TablaAire, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                    progressDialog.cancel()
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshaire).isRefreshing = false
                }
            },
            Response.ErrorListener { error ->
                progressDialog.cancel()
                Toast.makeText(this@TablaAire, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshaire).isRefreshing = false
            }) {

            // The endpoint is picked by the PATH header value "getcalidadtodos"; no body
            // parameters are sent.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["PATH"] = "getcalidadtodos"
                return params
            }
        }

        queue.add(request)


    }

    /**
     * Back always opens calidad_sbeem instead of the previous screen, and this activity is closed.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, calidad_sbeem::class.java))
        finish()
    }

    override fun onDestroy() {
        // Stops the queue's dispatcher threads, so no more requests are processed once the
        // activity is gone.
        queue.stop()
        super.onDestroy()
    }
}
