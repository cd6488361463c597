/*
 * Loads records from a web service into a list screen and opens a detail screen for a tapped row.
 * onCreate builds the parser, Gson, a non-cancelable progress dialog and the Volley queue, then
 * calls cargarLista2, which swipe-to-refresh also calls. Each call empties the list and POSTs to
 * the service. On success it parses the reply into ModelAgua objects, builds a new MenuTablaAgua
 * over them and wires the row tap. Success, parse failure and network error each stop the dialog
 * and the refresh spinner.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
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
import com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem.ModelAgua
import kotlinx.android.synthetic.main.activity_tablaagua.*

class tablaagua : AppCompatActivity() {

    private var jsonParser: JsonParser? = null
    // Replaced by a new list on each successful reply; the row tap handler reads this field, so it
    // indexes the list the newest adapter holds.
    internal var AguaList = ArrayList<ModelAgua>()
    internal lateinit var progressDialog: ProgressDialog
    internal lateinit var queue: RequestQueue
    private var gson: Gson? = null
    internal lateinit var adapter: MenuTablaAgua

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tablaagua)
        jsonParser = JsonParser()
        gson = Gson()

        swipeRefreshagua.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                cargarLista2()
            }

        })
        progressDialog = ProgressDialog(this@tablaagua)
        progressDialog.setMessage(getString(R.string.Cargando))
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The queue must exist before cargarLista2 runs, since that method adds its request to
        // this lateinit field.
        queue = Volley.newRequestQueue(this)
        cargarLista2()
    }

    fun cargarLista2() {
        AguaList.clear()
        // Emptying the shared list and notifying clears the old rows while the request runs; the
        // guard is needed because the adapter is first assigned inside the first reply.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, getString(R.string.webservice) + "getAllairookairhidraulicapro.php",
                Response.Listener { response ->
                    try {
                        // A reply that is not a JSON array, such as an object or malformed text,
                        // throws here and lands in the catch below; an empty array gives an empty
                        // list.
                        val array: JsonArray = jsonParser!!.parse(response) as JsonArray
                        AguaList = ArrayList<ModelAgua>()
                        val contactos = ArrayList<ModelAgua>()
                        //  recorreremos la lista de registros
                        for (i in 0 until array.size()) {
                            // Agregar  cada item a nuestra lista
                            contactos.add(gson!!.fromJson(array[i], ModelAgua::class.java))
                        }
                        for (agua in contactos) {
                            AguaList.add(agua)
                        }
                        adapter = MenuTablaAgua( this@tablaagua, AguaList)
                        // cargar el contenido del adaptador en el list view
                        if (hidraulicaListView != null) {
                            hidraulicaListView.adapter = adapter
                        }
                        adapter.notifyDataSetChanged()
                        // With zero records the list view shows this message instead of rows.
                        errormessageagua.setText(R.string.sindatosregisrados)
                        hidraulicaListView.setEmptyView(errormessageagua)
                        hidraulicaListView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                parent: AdapterView<*>?,
                                view: View,
                                position: Int,
                                rowId: Long
                            ) {
                                val context: Context = view.getContext()
                                val intent = Intent(context, DetalleTablaAgua::class.java)
                                // Row position maps straight to AguaList, so a tap on row 2 sends
                                // the id of the third record as the "id" extra.
                                intent.putExtra("id",AguaList[position].id)
                                view.context.startActivity(intent)
                            }
                        })
                        // ocultar el dialog
                        progressDialog.cancel()
                        // The dialog is shown only in onCreate, so on later refreshes it is
                        // already gone and stopping this spinner is what matters.
                        swipeRefreshagua.isRefreshing = false
                    } catch (e: Exception) {
                        // A failed parse logs the trace, tells the user and stops both
                        // spinners.
                        e.printStackTrace()
                        Toast.makeText(this@tablaagua, R.string.datosNoCargados, Toast.LENGTH_SHORT).show()
                        progressDialog.cancel()
                        swipeRefreshagua.isRefreshing = false
                    }
                }, Response.ErrorListener {
                        // ocultar el dialog
                   progressDialog.cancel()
                   // Network and HTTP failures come here; parse failures are handled by the catch
                   // above.
                   Toast.makeText(this@tablaagua, R.string.sinConexionAinternet, Toast.LENGTH_SHORT).show()
                    swipeRefreshagua.isRefreshing = false
                })
            {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    // The POST sends no form parameters; this fixed header is the only data it
                    // carries.
                    headers.put("PATH", "gethidraulicatodos")
                    return headers
                }
            }

        queue.add(stringRequest)
    }

    override fun onBackPressed() {
        // Back always opens HidraulicaSbeem and finishes this screen instead of popping the stack.
        startActivity(Intent(this, HidraulicaSbeem::class.java))
        finish()
    }

    override fun onDestroy() {
        // Stops the queue's dispatcher threads once the screen is destroyed.
        queue.stop()
        super.onDestroy()
    }
}
