/*
 * Main menu: it greets the user with a name passed in the launching intent, opens each section
 * from its button, and exits only on two back presses in quick succession. Each button starts its
 * target and calls finish(), so a section screen that goes back rebuilds this menu. Both the exit
 * button and the double back press lead to SplashScreen.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class inicio : AppCompatActivity() {


    /**
     * Milliseconds, compared against System.currentTimeMillis() in onBackPressed.
     */
    private val INTERVALO = 2000 //2 segundos para salir
    /**
     * Time of the last back press that showed the warning. Starting at 0 makes the first press
     * count as the first of a pair.
     */
    private var tiempoPrimerClick: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_inicio)

        // The greeting runs only when the intent carries extras. A plain intent, like the one
        // hidraulica uses to come back here, shows no toast.
        val datos = intent.extras
        if (datos != null) {
            var full_name = datos.getString("full_name")
            val mensaje = String.format(getString(R.string.mensaje_de_bienvenida), full_name)

            Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show()


        }

        findViewById<Button>(R.id.btnmeteorologia).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@inicio, Menumeteo::class.java)

                startActivity(intent)
                finish()
            }
        })



        findViewById<Button>(R.id.btnhidraulica).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@inicio, hidraulica::class.java)
                startActivity(intent)
                finish()


            }


        })

        findViewById<Button>(R.id.btncalidaddelaire).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@inicio, MenuCalidad::class.java)
                startActivity(intent)
                finish()
            }
        })


        findViewById<Button>(R.id.btnmonitoreo).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                var intent = Intent(this@inicio, MapsSbeem::class.java)
                startActivity(intent)
                finish()
            }

        })

        findViewById<Button>(R.id.btcontacto).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@inicio, contac::class.java)
                startActivity(intent)
                finish()
            }
        })

        findViewById<Button>(R.id.btnformulas).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@inicio, Formulas::class.java)
                startActivity(intent)
                finish()
            }
        })

        findViewById<Button>(R.id.btExit).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                var intent = Intent(this@inicio, SplashScreen::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    override fun onBackPressed() {


        // A second press counts only if it comes within INTERVALO of the first. Example: a press
        // at 10,000 ms then one at 11,500 passes because 12,000 > 11,500, so the app opens
        // SplashScreen and this screen closes. A second press at 12,500 fails the test, so the
        // warning shows again and that press becomes the new first one.
        if (tiempoPrimerClick + INTERVALO > System.currentTimeMillis()) {

            var intent = Intent(this, SplashScreen::class.java)

            startActivity(intent)
            super.onBackPressed()

            return
        } else
        //  mostrar toast
            Toast.makeText(this, getString(R.string.Vuelve_a_presionar_para_salir), Toast.LENGTH_SHORT).show()
        // This line sits outside the else, but the exit branch returns first, so only warning
        // presses record their time.
        tiempoPrimerClick = System.currentTimeMillis()

    }

}
