/*
 * Collects sign-up details from form fields, checks them one at a time, and sends them to a PHP
 * endpoint with Volley. A tap on the register button runs doRegister, which calls
 * registerValidation first and goes on only when every check passes. The checked text is copied
 * into the activity's fields. getParams later reads those fields to build the POST body, and the
 * same values, except the password, also go into the URL query. A JSON reply with status "ok"
 * opens MainActivity and closes this screen; any other reply only shows its message.
 */
package com.zalderel.sbeem.sbeem

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_registro_nuevo.*
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

class RegistroNuevo : AppCompatActivity() {

    /**
     * doRegister fills these fields from the form just before it builds the request. getParams
     * reads them instead of the views, so the body carries the text that was checked.
     */
    var full_name: String = ""
    var last_name: String = ""
    var profession: String = ""
    var email: String = ""
    var password: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registro_nuevo)
        val btnregdatos = findViewById<Button>(R.id.btnguayenv)
        btnregdatos.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                doRegister()
            }
        })

    }

    /**
     * Checks the fields in form order and stops at the first failure, setting an error on that
     * field only, so the user sees one error at a time. It returns true only when all nine checks
     * pass.
     */
    private fun registerValidation():Boolean{
        if(etxtnuevousuario.text.length==0){
            etxtnuevousuario.error = getString(R.string.required_full_name)
            return false
        }
        if (etxtapellidos.text.length==0){
            etxtapellidos.error = getString(R.string.required_last_name)
            return false
        }
        if (etxtprofesion.text.length==0){
            etxtprofesion.error = getString(R.string.required_profession)
            return false
        }
        if (etxtemail.text.length==0){
            etxtemail.error = getString(R.string.required_email)
            return false
        }
        // Uses Android's built-in email pattern. An empty field never reaches this check because
        // the check before it returns first.
        if (!Patterns.EMAIL_ADDRESS.matcher(etxtemail.text).matches()){
            etxtemail.error = getString(R.string.invalid_email)
            return false
        }
        if (etxtncontraseña.text.length==0){
            etxtncontraseña.error = getString(R.string.required_password)
            return false
        }
        // Counts raw characters, spaces included, so "12345" fails and "abc 12" passes.
        if (etxtncontraseña.text.length<6){
            etxtncontraseña.error = getString(R.string.password_length_error)
            return false
        }
        if (etxtccontraseña.text.length==0){
            etxtccontraseña.error = getString(R.string.required_confirm_password)
            return false
        }
        // Both sides are trimmed before the comparison, so "abc123 " matches "abc123". The
        // password sent to the server is the untrimmed text.
        if (etxtncontraseña.text.toString().trim() != etxtccontraseña.text.toString().trim()){
            etxtccontraseña.error = getString(R.string.password_not_match)
            return false
        }
        return true
    }

    private fun doRegister(){
        if (registerValidation()){
            full_name = etxtnuevousuario.text.toString()
            last_name = etxtapellidos.text.toString()
            profession = etxtprofesion.text.toString()
            email = etxtemail.text.toString()
            password = etxtncontraseña.text.toString()

            // Both the success listener and the error listener dismiss this dialog, so it stays up
            // for the whole round trip.
            val progressDialog = ProgressDialog(this@RegistroNuevo)
            progressDialog.setMessage(getString(R.string.please_wait))
            progressDialog.show()
            // Query values are URL-encoded so user input cannot alter the query structure
            val url: String = "?full_name=" + URLEncoder.encode(full_name, "UTF-8") +
                    "&last_name=" + URLEncoder.encode(last_name, "UTF-8") +
                    "&profession=" + URLEncoder.encode(profession, "UTF-8") +
                    "&email=" + URLEncoder.encode(email, "UTF-8")

            // The target is the api string resource, then "cristian2.php", then the encoded query.
            // For this POST, Volley sends the getParams map as a form-encoded body.
            val request = object : StringRequest(Request.Method.POST, getString(R.string.api) + "cristian2.php" + url
                ,object : Response.Listener<String>{
                    override fun onResponse(response: String?) {
                        progressDialog.dismiss()
                        try {
                            // If the reply is not a JSON object, or has no "message" or "status"
                            // key, this throws JSONException. The catch below then shows the
                            // exception text.
                            val serverRespond: JSONObject = JSONObject(response)
                            Toast.makeText(this@RegistroNuevo, serverRespond.getString("message"), Toast.LENGTH_SHORT).show()
                            if (serverRespond.getString("status") == "ok"){
                                val intent = Intent(this@RegistroNuevo, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                        catch (e: JSONException){
                            e.printStackTrace()
                            Toast.makeText(this@RegistroNuevo, e.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }, object : Response.ErrorListener{
                    override fun onErrorResponse(e: VolleyError?) {
                        progressDialog.dismiss()
                        Log.d("MessageError", e.toString())
                        // Every Volley error, including timeouts and HTTP error codes, is reported
                        // to the user as no internet connection.
                        Snackbar
                            .make(findViewById(R.id.registro_nuevo), getString(R.string.sinConexionAinternet), Snackbar.LENGTH_LONG)
                            .show()
                    }
                }){
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["full_name"] = full_name
                    params["last_name"] = last_name
                    params["profession"] = profession
                    params["email"] = email
                    params["password"] = password
                    return params
                }

            }
            // Each tap creates a new queue. The finished listener stops it once its single request
            // completes, so its dispatcher threads do not linger.
            val queue = Volley.newRequestQueue(this@RegistroNuevo)
            queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<String> { queue.stop() })
            queue.add(request)
        }
    }

    /**
     * After the default back handling, MainActivity is opened explicitly and this screen is
     * closed.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val intent = Intent(this@RegistroNuevo, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
