/*
 * Shows the hydraulics menu, where each button opens one tool screen. Every button handler starts
 * its screen with an explicit intent and then calls finish(), and so does the back key, so this
 * activity never stays underneath the screen it opens. Screens reached from here come back by
 * starting it again.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class hidraulica : AppCompatActivity() {




    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hidraulica)


        // Only this button shows a toast before switching screens. The toast stays visible after
        // finish() closes this activity.
        findViewById<Button>(R.id.btnh2).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@hidraulica, HidraulicaSbeem::class.java)
                Toast.makeText(this@hidraulica, getString(R.string.mensajesensoresairrok), Toast.LENGTH_SHORT).show()
                startActivity(intent)
                finish()

            }
        })

        findViewById<Button>(R.id.btnh6).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@hidraulica, Colebrook::class.java)
                startActivity(intent)
                finish()

            }
        })
        findViewById<Button>(R.id.btnh1).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@hidraulica, Ayuda::class.java)
                startActivity(intent)
                finish()
            }
        })

        findViewById<Button>(R.id.btnh9).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@hidraulica, linearInterpolator::class.java)
                startActivity(intent)
                finish()
            }
        })

        findViewById<Button>(R.id.btnairookhidraulica).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@hidraulica, AirookInstrumentHidraulica::class.java)
                startActivity(intent)
                finish()
            }
        })

    }

    /**
     * inicio called finish() when it opened this screen, so it is not on the back stack below it.
     * Starting inicio explicitly rebuilds the main menu instead of leaving the app through the
     * default back action.
     */
    override fun onBackPressed() {
        var intent = Intent(this, inicio::class.java)
        startActivity(intent)
        finish()

    }

}
