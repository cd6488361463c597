/*
 * Lists pressure records fetched from a web service, reloadable by swipe, and opens a detail
 * screen for a tapped row. onCreate prepares Gson, the progress dialog and the Volley queue, then
 * calls cargarLista, which the swipe gesture calls again. Each load empties the list, posts to
 * getAllpresion.php, maps the JSON array to ModelMeteo items and installs a fresh MenuTablaPresion
 * adapter. Every outcome hides the dialog and the refresh spinner.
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
import kotlinx.android.synthetic.main.activity_tabla_presion.*

class TablaPresion : AppCompatActivity() {

    internal var gson: Gson? = null
    internal lateinit var queue: RequestQueue
    // Replaced by a new list on each successful response; the click listener reads this field, so
    // taps index the list the current adapter was built from.
    internal var MeteoList: ArrayList<ModelMeteo> = arrayListOf()
    internal lateinit var adapter : MenuTablaPresion
    internal lateinit var progressDialog : ProgressDialog
    internal  var jsonParser: JsonParser? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabla_presion)
        jsonParser= JsonParser()




        gson = Gson()
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshPresion)
        swipeRefreshLayout.setOnRefreshListener {
            cargarLista()
        }
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        // Not cancelable, so the first load blocks the screen until a request callback cancels it;
        // swipe reloads do not show it again.
        progressDialog.show()
        // Must be created before cargarLista below, which adds its request to this queue.
        queue = Volley.newRequestQueue(this)

       cargarLista()


    }
     fun cargarLista()
    {
        MeteoList.clear()
        // Before the first response the lateinit adapter is unassigned and reading it would throw,
        // so only reloads redraw the emptied list.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        val request = object : StringRequest(Request.Method.POST, getString(R.string.webservice) +"getAllpresion.php",Response.Listener<String> {
                response ->
            try {

                // Invalid JSON, or JSON that is not an array, throws here and ends in the catch
                // block.
                val jsonArray = jsonParser!!.parse(response) as JsonArray
                // A two-element array gives indices 0 and 1, each mapped to one ModelMeteo.
                MeteoList = arrayListOf()
                (0 until jsonArray.size())
                    .map({ gson!!.fromJson(jsonArray.get(it), ModelMeteo::class.java) })
                    .forEach { MeteoList.add(it) }


                adapter = MenuTablaPresion(this,MeteoList)
                presionListView?.adapter = adapter
                adapter.notifyDataSetChanged()
                errormessagePresion.setText(getString(R.string.nodatarecorded))
                // With zero records the nodatarecorded text shows in place of the list.
                presionListView.emptyView = errormessagePresion
                presionListView.setOnItemClickListener { parent, view, position, id ->
                    val context = view!!.context
                    val intent = Intent(context,DetalleTablaPresion::class.java)
                    intent.putExtra("id", MeteoList[position].id)
                    view.context.startActivity(intent)
                }
                progressDialog.cancel()
                swipeRefreshPresion.isRefreshing = false
            } catch (ex: Exception) {
                ex.printStackTrace()
                Toast.makeText(this@TablaPresion, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                progressDialog.cancel()
                swipeRefreshPresion.isRefreshing = false
            }
        }, Response.ErrorListener {
            // Network and HTTP failures come here instead of the success listener.
            progressDialog.cancel()
            Toast.makeText(this@TablaPresion, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
            swipeRefreshPresion.isRefreshing = false
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers.put("PATH", "getpresion")
                return headers
            }
        }
        queue.add(request)
    }




    override fun onBackPressed() {
        // Starts MeteorologiaSbeem as a new activity, then finishes this one.
        startActivity(Intent(this@TablaPresion, MeteorologiaSbeem::class.java))
        finish()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers so pending requests are not handled after this activity is
        // gone.
        queue.stop()
        super.onDestroy()
    }
}
