/*
 * Shows a tappable list of weather records fetched from a web service, refreshed by swipe and
 * opening a detail screen for the tapped record. onCreate sets up the parser, the refresh
 * listener, a blocking progress dialog and the Volley queue, then calls cargarLista for the first
 * load. cargarLista posts a request, and its response callback parses a JSON array into ModelMeteo
 * objects, rebuilds the adapter around them and wires the item clicks. The success, parse-failure
 * and network-error paths all close the dialog and stop the refresh spinner.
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

import kotlinx.android.synthetic.main.activity_tabla_meteo.*

import java.util.ArrayList
import java.util.HashMap

 class TablaMeteo  : AppCompatActivity(){
     /**
      * Replaced by a new list on each successful response; the adapter and the click handler both
      * read from it.
      */
     internal var MeteoList = ArrayList<ModelMeteo>()
     /**
      * Created only once the first response has been parsed, which is why cargarLista checks
      * isInitialized before notifying it.
      */
     internal lateinit var adapter: MenuTablaMeteo
     internal lateinit var queue: RequestQueue
     var gson: Gson? = null
     var jsonParser: JsonParser? = null
     internal lateinit var progressDialog: ProgressDialog

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)

         setContentView(R.layout.activity_tabla_meteo)
         jsonParser = JsonParser()
         gson = Gson()
         swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
             override fun onRefresh() {
                 cargarLista()
             }
         })

         // Not cancelable, so it stays on screen until one of the request callbacks cancels it.
         progressDialog = ProgressDialog(this)
         progressDialog.setMessage("Cargando...")
         progressDialog.setCancelable(false)
         progressDialog.show()
         // The queue has to exist before cargarLista runs, because cargarLista adds its request to
         // it.
         queue = Volley.newRequestQueue(this)
         cargarLista()


     }



     fun cargarLista() {

         // Clearing the list and notifying the old adapter empties the screen while the new
         // request is in flight.
         MeteoList.clear()
         if (::adapter.isInitialized) adapter.notifyDataSetChanged()
         // The URL is the base address from a string resource plus the script name; the request is
         // a POST sent with no body.
         val stringRequest = object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getAllairrokpro.php",
             Response.Listener<String> { response: String? ->
                 try {
                     // The cast throws if the top-level JSON is not an array; the catch below
                     // turns that into a toast.
                     val jsonArray = jsonParser!!.parse(response) as JsonArray
                     MeteoList = arrayListOf()
                     val jsonMeteoList: ArrayList<ModelMeteo> = arrayListOf()

                     // Gson maps each array element to one ModelMeteo, so a three-element array
                     // yields three rows.
                     for (i in 0 until jsonArray.size()) {
                         val obj2 = gson!!.fromJson(jsonArray[i], ModelMeteo::class.java)

                         jsonMeteoList.add(obj2)

                     }

                     for (meteo in jsonMeteoList) {
                         MeteoList.add(meteo)

                     }


                     // A new adapter is built on each load, bound to the list just filled.
                     adapter = MenuTablaMeteo(this,MeteoList)
                     meteorologiaListView?.adapter = adapter
                     adapter.notifyDataSetChanged()
                     errormessage!!.text = getString(R.string.sindatosregisrados)
                     // The message view is shown in place of the list when it has no rows, for
                     // example when the server returns [].
                     meteorologiaListView.emptyView = findViewById<TextView>(R.id.errormessage)


                     meteorologiaListView.onItemClickListener =
                         AdapterView.OnItemClickListener { parent, view, position, id ->

                             val context = view.context
                             val intent = Intent(context, DetalleTablaMeteo::class.java)
                             // The position indexes MeteoList, which holds the same objects as the
                             // adapter, so the detail screen receives the tapped row's id.
                             intent.putExtra("id", MeteoList[position].id)

                             view.context.startActivity(intent)

                         }



                         progressDialog.cancel()
                     swipeRefresh.isRefreshing=false
                   } catch (e: Exception) {
                     e.printStackTrace()
                     Toast.makeText(this@TablaMeteo, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                     progressDialog.cancel()
                     swipeRefresh.isRefreshing=false

                 }

             }, Response.ErrorListener { error: VolleyError? ->
                 progressDialog.cancel()
                 // Network and HTTP failures arrive here and get a different message from a parse
                 // failure.
                 Toast.makeText(this@TablaMeteo, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
                 swipeRefresh.isRefreshing=false

             }) {



             @Throws(AuthFailureError::class)
             override fun getHeaders(): Map<String, String> {
                 // The PATH header is the only value sent with the request.
                 val map : MutableMap<String, String> = HashMap()
                 map.put("PATH","gettempeHum")
                 return map
             }
         }
         queue.add(stringRequest)

     }

     override fun onBackPressed() {
         // Back explicitly opens MeteorologiaSbeem and finishes this screen.
         val intent = Intent(this, MeteorologiaSbeem::class.java)
         startActivity(intent)
         finish()
     }

     override fun onDestroy() {
         // Stops the queue that onCreate created.
         queue.stop()
         super.onDestroy()
     }
}
