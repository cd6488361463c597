/*
 * Lists speed records from a web service in a list that can be reloaded by swiping, and opens
 * DetalleTablaVelocidad for a tapped row. onCreate sets up parsers, a blocking progress dialog and
 * the Volley queue, then runs cargarLista, which the swipe listener reuses. cargarLista clears the
 * shown list, posts to getAllVelocidad.php with a PATH header, and on success builds ModelMeteo
 * items and a new MenuTablaVelocidad adapter. Success, parse failure and network failure each end
 * by hiding the dialog and the spinner.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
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
import kotlinx.android.synthetic.main.activity_tabla_velocidad.*

class TablaVelocidad : AppCompatActivity() {

    internal var gson: Gson? = null
    internal lateinit var queue: RequestQueue
    // Holds the items of the latest load; the row click handler indexes this field by position.
    internal var MeteoList: ArrayList<ModelMeteo> = arrayListOf()
    internal lateinit var adapter : MenuTablaVelocidad
    internal lateinit var progressDialog : ProgressDialog
    internal  var jsonParser: JsonParser? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabla_velocidad)
        jsonParser= JsonParser()




        gson = Gson()


        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshVelocidad)
       swipeRefreshLayout.setOnRefreshListener {
            cargarLista()
        }



        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        // Shown once from onCreate; a later swipe reload relies on the spinner alone.
        progressDialog.show()
        // Created before the first cargarLista call, since that call enqueues onto it.
        queue = Volley.newRequestQueue(this)


        cargarLista()

    }
   fun cargarLista()
    {


        MeteoList.clear()
        // The lateinit check avoids an exception on the first load, when no adapter exists yet.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        val request = object : StringRequest(Request.Method.POST, getString(R.string.webservice) +"getAllVelocidad.php",Response.Listener<String> {
                response ->
            try {

                // The cast fails for a JSON object response, and parse fails on malformed text,
                // both caught below.
                val jsonArray = jsonParser!!.parse(response) as JsonArray
                MeteoList = arrayListOf()
                (0 until jsonArray.size())
                    .map({ gson!!.fromJson(jsonArray.get(it), ModelMeteo::class.java) })
                    .forEach { MeteoList.add(it) }


                // A new adapter per load wraps the freshly built list rather than the cleared one.
                adapter = MenuTablaVelocidad(this,MeteoList)

                VelocidadListView?.adapter = adapter
                adapter.notifyDataSetChanged()
                errormessageVelocidad.setText(getString(R.string.nodatarecorded))
                // An empty response array leaves the list blank, so the nodatarecorded message
                // appears instead.
                VelocidadListView.emptyView = errormessageVelocidad
                VelocidadListView.setOnItemClickListener { parent, view, position, id ->
                    val context = view!!.context
                    val intent = Intent(context,DetalleTablaVelocidad::class.java)
                    // Tapping position 2 sends MeteoList[2].id under the key "id".
                    intent.putExtra("id", MeteoList[position].id)
                    view.context.startActivity(intent)
                }
                progressDialog.cancel()
                swipeRefreshVelocidad.isRefreshing = false
            } catch (ex: Exception) {
                // Reached when the body cannot be parsed, so the user sees the data-not-loaded
                // message rather than the no-connection one.
                ex.printStackTrace()
                Toast.makeText(this@TablaVelocidad, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                progressDialog.cancel()
                swipeRefreshVelocidad.isRefreshing = false
            }

        }, Response.ErrorListener {
            progressDialog.cancel()
            Toast.makeText(this@TablaVelocidad, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
            swipeRefreshVelocidad.isRefreshing = false

        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // The header value names the data set alongside the PHP endpoint.
                headers.put("PATH", "getvelocidad")
                return headers
            }
        }
        queue.add(request)

    }



    override fun onBackPressed() {
        // Back explicitly starts MeteorologiaSbeem before finishing.
        startActivity(Intent(this@TablaVelocidad, MeteorologiaSbeem::class.java))
        finish()
    }

    override fun onDestroy() {
        // Stopping the queue halts its processing of requests still waiting when the activity is
        // destroyed.
        queue.stop()
        super.onDestroy()
    }
}
