/*
 * Reads a user name and email, sends them URL-encoded in a GET query to
 * contrasenanuevavalidacion1.php and waits for a JSON reply. The reply's message is always
 * toasted. When status is "ok", the screen opens Olvidoclave2 with the password taken from the
 * reply's nested data object, then finishes. A progress dialog covers the request and is dismissed
 * in both the success and error listeners. Each press builds its own Volley queue, which is
 * stopped once its request finishes.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar

import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

class OlvidoClave1 : AppCompatActivity() {
    /**
     * These are written by RecuperarClave before the request is built, and getParams reads email
     * and password from them.
     */
    var full_name: String = ""
    var email: String = ""
    var password: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_olvido_clave1)

        val button1 = findViewById<Button>(R.id.btnrecuperarclave)
        button1.setOnClickListener {
            RecuperarClave()
        }
    }
    /**
     * Both text fields are read when the button is pressed, so each press sends the current input.
     */
    private fun RecuperarClave(){
        var usuario  = findViewById<EditText>(R.id.extusuarioR)
        this.full_name= usuario.text.toString()
        var correo  = findViewById<EditText>(R.id.extcorreoR)
        this.email = correo.text.toString()

        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.please_wait))
        progressDialog.show()

        // los valores se codifican para que caracteres como '&' o '+' no alteren la consulta
        val datos = "?full_name=" + URLEncoder.encode(full_name, "UTF-8") +
                "&&email=" + URLEncoder.encode(email, "UTF-8") +
                "&password=" + URLEncoder.encode(password, "UTF-8")
        // The endpoint name and the encoded query are appended to the api string resource to form
        // the full URL.
        val urlent =  getString(R.string.api) +"contrasenanuevavalidacion1.php"+datos
        val stringRequest = object : StringRequest(Request.Method.GET,urlent,
            Response.Listener { response ->
                progressDialog.dismiss()

                try {

                    // se recibe el dato de la respuesta de la api
                    val obj = JSONObject(response)
                    // The toast comes before the status check, so replies that are not ok still
                    // show the server's message.
                    Toast.makeText(this@OlvidoClave1, obj.getString("message"), Toast.LENGTH_SHORT).show()
                    if (obj.getString("status") == "ok") {
                        val intent = Intent(this@OlvidoClave1,Olvidoclave2::class.java)
                        val jsonData = obj.getString("data")
                        // data holds a JSON string, so it is parsed a second time; a missing data
                        // or password key throws JSONException into the catch below.
                        val  json = JSONObject(jsonData)
                        intent.putExtra("password", json.getString("password"))
                        this@OlvidoClave1.startActivity(intent)
                        this@OlvidoClave1.finish()

                    }

                } catch (e: JSONException) {

                    // Parse failures are printed and shown as the raw exception text, and the
                    // screen stays open.
                    e.printStackTrace()
                    Toast.makeText(this@OlvidoClave1, e.toString(), Toast.LENGTH_SHORT).show()

                }
            },
            Response.ErrorListener { error ->
                progressDialog.dismiss()
                Log.d("MessageError", error.toString());
                // Any Volley error, including an HTTP error status from the server, ends here and
                // is reported with the sinConexionAinternet string.
                Snackbar.make(findViewById(R.id.main_containerOlvido), getString(R.string.sinConexionAinternet), Snackbar.LENGTH_LONG).show()
            }
        ) {
            override fun getParams(): Map<String, String> {

                val params = HashMap<String, String>()
                params["email"] = email
                params["password"] = password


                return params
            }
        }
        val requestQueue = Volley.newRequestQueue(this)
        // A new queue is made for each press, and stopping it once its single request finishes
        // lets its worker threads end.
        requestQueue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<String> { requestQueue.stop() })
        requestQueue.add(stringRequest)

    }

    /**
     * Goes to MainActivity explicitly and closes this screen.
     */
    override fun onBackPressed() {
        val mainActivity = Intent(this,MainActivity::class.java)
        startActivity(mainActivity)
        finish()
    }


}
