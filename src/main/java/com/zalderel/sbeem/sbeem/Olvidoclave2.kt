/*
 * Shows the starting intent's string extra "password" in txtclave; a missing extra gives null,
 * which a TextView shows as empty text. Back opens a new MainActivity and finishes.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class Olvidoclave2 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_olvidoclave2)

        findViewById<TextView>(R.id.txtclave).text = intent.getStringExtra("password")
    }

    override fun onBackPressed() {
        val mainActivity = Intent(this,MainActivity::class.java)
        startActivity(mainActivity)
        finish()
    }
}
