/*
 * Shows a tappable list of pH records, following the same fetch, refresh and detail flow as the
 * weather table but with its own layout views, script and header value. onCreate prepares the
 * parser, the swipe listener, a blocking progress dialog and the Volley queue before the first
 * cargarLista call. The response callback parses a JSON array into ModelMeteo objects, rebuilds
 * the adapter and sets the item clicks. Every outcome of the request closes the dialog and stops
 * the spinner.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelMeteo

import kotlinx.android.synthetic.main.activity_tabla_ph.*

import java.util.ArrayList
import java.util.HashMap

class TablaPh  : AppCompatActivity(){
    /**
     * Reassigned on each successful response; the adapter and the click handler both index into
     * it.
     */
    internal var MeteoList = ArrayList<ModelMeteo>()
    /**
     * Only set after a response parses, so it is checked with isInitialized before use.
     */
    internal lateinit var adapter: MenuTablaPh
    internal lateinit var queue: RequestQueue
    var gson: Gson? = null
    var jsonParser: JsonParser? = null
    internal lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tabla_ph)
        jsonParser = JsonParser()
        gson = Gson()
        swipeRefreshPh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                cargarLista()
            }
        })

        // The dialog cannot be dismissed by the user; only the request callbacks cancel it.
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The queue is created before the first cargarLista call, which enqueues on it.
        queue = Volley.newRequestQueue(this)
        cargarLista()


    }



    fun cargarLista() {

        // The list is emptied and the existing adapter notified, so stale rows vanish while
        // loading.
        MeteoList.clear()
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        // A POST to the base address from a string resource plus the pH script name, with no body.
        val stringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getAllph.php",
            Response.Listener<String> { response: String? ->
                try {
                    // A non-array reply makes this cast throw, which is handled by the catch
                    // below.
                    val jsonArray = jsonParser!!.parse(response) as JsonArray
                    MeteoList = arrayListOf()
                    val jsonMeteoList: ArrayList<ModelMeteo> = arrayListOf()

                    // Each JSON element becomes one ModelMeteo row, so an empty array leaves the
                    // list empty.
                    for (i in 0 until jsonArray.size()) {
                        val obj2 = gson!!.fromJson(jsonArray[i], ModelMeteo::class.java)

                        jsonMeteoList.add(obj2)

                    }

                    for (meteo in jsonMeteoList) {
                        this.MeteoList.add(meteo)

                    }


                    // The adapter is recreated around the freshly filled list on every load.
                    adapter = MenuTablaPh(this,MeteoList)
                    PhListView?.adapter = adapter
                    adapter.notifyDataSetChanged()
                    errormessagePh!!.text = getString(R.string.nodatarecorded)
                    // The message view replaces the list whenever the list has no rows.
                    PhListView.emptyView = findViewById<TextView>(R.id.errormessagePh)


                    PhListView.onItemClickListener =
                        AdapterView.OnItemClickListener { parent, view, position, id ->

                            val context = view.context
                            val intent = Intent(context, DetalleTablaPh::class.java)
                            // MeteoList and the adapter hold the same objects, so the position
                            // maps to the tapped record's id.
                            intent.putExtra("id", MeteoList[position].id)

                            view.context.startActivity(intent)

                        }



                    // Both this path and the catch end the dialog and the refresh animation, so a
                    // swipe never stays spinning.
                    progressDialog.cancel()
                    swipeRefreshPh.isRefreshing=false
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@TablaPh, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                    progressDialog.cancel()
                    swipeRefreshPh.isRefreshing=false

                }

            }, Response.ErrorListener { error: VolleyError? ->
                progressDialog.cancel()
                // Connection and HTTP errors come here, with a message distinct from a parse
                // failure.
                Toast.makeText(this@TablaPh, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
                swipeRefreshPh.isRefreshing=false

            }) {



            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val map : MutableMap<String, String> = HashMap()
                // The PATH header is the only data attached to the request.
                map.put("PATH","getph")
                return map
            }
        }
        queue.add(stringRequest)

    }

    override fun onBackPressed() {
        // Back explicitly starts MeteorologiaSbeem and closes this screen.
        val intent = Intent(this, MeteorologiaSbeem::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        // Stops the queue created in onCreate before the activity goes away.
        queue.stop()
        super.onDestroy()
    }
}
