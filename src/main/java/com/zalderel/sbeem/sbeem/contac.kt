/*
 * Contact screen whose floating button opens a chooser for an email-send intent prefilled with a
 * recipient, a subject and a greeting; back returns to inicio.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

class contac : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contac)
        val fab = findViewById<View>(R.id.fab)
        fab.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/email"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@app.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Request inf (app-Sbeem)")
            intent.putExtra(Intent.EXTRA_TEXT, "Hi SbeeM, ")
            startActivity(Intent.createChooser(intent, " Pilih Gmail Untuk Request Apps "))
        }

    }

    /**
     * Opens inicio and finishes this screen instead of returning to whatever screen opened it.
     */
    override fun onBackPressed() {
        val home = Intent(this, inicio::class.java)
        startActivity(home)
        finish()
    }

}
