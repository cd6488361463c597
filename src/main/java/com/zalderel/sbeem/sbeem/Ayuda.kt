/*
 * Displays the activity_ayuda layout and has no logic of its own; Back skips the super call, so
 * nothing is popped and a new hidraulica lands on top.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class Ayuda : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayuda)
    }

    // Back starts a fresh hidraulica and finishes this screen.
    override fun onBackPressed() {
        val intent = Intent(this,hidraulica::class.java)
        startActivity(intent)
        finish()
        return
    }
}
