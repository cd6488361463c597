/*
 * Login screen: validates an email and password, posts them to a login endpoint and, when the
 * status is "ok", opens the start screen with the returned full name. doLogin stores the typed
 * values in the class fields, and getParams reads them when Volley builds the request body. Shared
 * preferences prefill the user field from key NAME and the password field from key EMAIL; saveData
 * writes NAME and removes EMAIL. Other controls open the registration or password-recovery screen
 * and finish this one.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar

import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder
import java.util.HashMap

class MainActivity : AppCompatActivity() {

     /**
      * Sent URL-encoded in the query string; only email and password are assigned in doLogin.
      */
     var full_name = ""
     var email = ""
     var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val botonIngresar: Button = findViewById(R.id.btningresar)
        botonIngresar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                doLogin()
                // Runs right after doLogin returns, before any reply and whether or not validation
                // passed, so whatever is typed in the user field is saved.
                saveData();

            }
        })
        //Para registrarse con otro correo

        val btn_registar : Button = findViewById(R.id.registrar)
        btn_registar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@MainActivity, RegistroNuevo::class.java)
                startActivity(intent)
                finish()
            }
        })

        //olvido su clave
        var btn_olvide_clave: TextView = findViewById(R.id.txtma1)
        btn_olvide_clave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@MainActivity, OlvidoClave1::class.java)
                startActivity(intent)
                Toast.makeText(this@MainActivity, getString(R.string.IngreseData), Toast.LENGTH_SHORT).show()
                finish()
            }
        })

        // preferences guarda local

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val usuario = prefs.getString("NAME", "")
        // The password field is filled from key EMAIL, which saveData removes, so after any login
        // tap this falls back to the default and the field starts empty.
        val clave = prefs.getString("EMAIL", "")

        val et_usuario = findViewById<EditText>(R.id.etusuario)
        et_usuario.setText(usuario)

        val et_clave = findViewById<EditText>(R.id.etclave)
        et_clave.setText(clave)
        // preferences final

    }


    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time; for
     * example, "abc" with an empty password flags only the invalid email.
     */
    private fun loginValidation():Boolean {
        val et_usuario = findViewById<EditText>(R.id.etusuario)
        val et_clave = findViewById<EditText>(R.id.etclave)
        if (et_usuario.text.length == 0) {
            et_usuario.setError(getString(R.string.required_email))
            return false
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(et_usuario.text).matches()) {
            et_usuario.setError(getString(R.string.invalid_email))
            return false
        }
        if (et_clave.text.length == 0) {
            et_clave.setError(getString(R.string.required_password))
            return false
        }

return true
    }

    private fun doLogin() {


        if(loginValidation()) {
            val et_usuario = findViewById<EditText>(R.id.etusuario)
            val et_clave = findViewById<EditText>(R.id.etclave)
            email = et_usuario.text.toString()
            password = et_clave.text.toString()
            val loading = ProgressDialog(this)
            loading.setMessage(getString(R.string.please_wait))
            loading.show()
            // Values are URL-encoded as UTF-8 for the query string, while email and password also
            // travel in the POST body through getParams.
            val http_params = "?full_name=${URLEncoder.encode(full_name, "UTF-8")}&&email=${URLEncoder.encode(email, "UTF-8")}"
            val url = getString(R.string.api) + "loginFull.php" + http_params
            val stringRequest = object : StringRequest(
                Request.Method.POST, url,
                Response.Listener { response ->
                    loading.dismiss()
                    try {
                        val jObject = JSONObject(response)
                        val responseStatus = jObject.getString("status")
                        // Any other status only dismisses the loading dialog: no message is shown
                        // and the user stays on this screen.
                        if (responseStatus == "ok") {
                            val intent = Intent(this@MainActivity, inicio::class.java)
                            // The data field holds a JSON string that is parsed a second time; a
                            // missing key throws JSONException, which is caught below and shown as
                            // a toast.
                            val data = jObject.getString("data")
                            val jsonObject = JSONObject(data)
                            intent.putExtra("full_name", jsonObject.getString("full_name"))
                            startActivity(intent)
                            finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(this@MainActivity, e.toString(), Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->

                    loading.dismiss()
                    // Network and server errors are logged and reported with a snackbar, with no
                    // retry.
                    Log.d("MessageError", error.toString())
                    val container: View = findViewById(R.id.main_container)
                    Snackbar.make(container, getString(R.string.sinConexionAinternet), Snackbar.LENGTH_LONG).show()

                }) {
                override fun getParams(): MutableMap<String, String> {
                    val db = HashMap<String, String>()
                    db["email"] = email
                    db["password"] = password
                    return db
                }
            }
            // Each login attempt gets its own queue, and the finished listener stops it once its
            // single request completes, whether it succeeded or failed.
            val queue = Volley.newRequestQueue(this)
            queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<String> { queue.stop() })
            queue.add(stringRequest)


        }


        }



    fun saveData() {
        val et_usuario = findViewById<EditText>(R.id.etusuario)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Keeps the typed user text under NAME and deletes EMAIL, which empties the password field
        // the next time onCreate runs.
        prefs.edit().putString("NAME", et_usuario.text.toString()).remove("EMAIL").apply()

    }
}
