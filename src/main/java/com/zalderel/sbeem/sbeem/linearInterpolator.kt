/*
 * Computes a linear interpolation from five numeric fields and shows the result with seven
 * decimals. The calculate button checks the fields one by one, reads the five values and writes y0
 * + (y1 - y0) / (x1 - x0) * (xx - x0) into the result view. The clear button empties the same five
 * fields and the result. Back returns to the hydraulics menu.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.math.RoundingMode
import java.text.DecimalFormat

class linearInterpolator : AppCompatActivity() {


    // Declaraciones de las variables a utilizar
    internal var Xo: EditText? = null
    /**
     * Xo and these four hold the layout fields with the same ids. They are set in onCreate and
     * read only when the calculate button runs.
     */
    internal var X1: EditText? = null
    internal var XX: EditText? = null
    internal var Yo: EditText? = null
    internal var Y1: EditText? = null


    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_linear_interpolator)

        Xo = findViewById<EditText>(R.id.Xo)
        X1 = findViewById<EditText>(R.id.X1)
        XX = findViewById<EditText>(R.id.XX)
        Yo = findViewById<EditText>(R.id.Yo)
        Y1 = findViewById<EditText>(R.id.Y1)
        val btncal = findViewById<Button>(R.id.btnCalintepolar)
        val btnlim = findViewById<Button>(R.id.btnBorrarInrp)
        val resinte = findViewById<TextView>(R.id.Resinterpolacion)
        // These look up the same views as Xo to Y1 by the same ids, typed as TextView, so clearing
        // them empties the input fields themselves.
        val limpiarinte1 = findViewById<TextView>(R.id.Xo)
        val limpiarinte2 = findViewById<TextView>(R.id.X1)
        val limpiarinte3 = findViewById<TextView>(R.id.XX)
        val limpiarinte4 = findViewById<TextView>(R.id.Yo)
        val limpiarinte5 = findViewById<TextView>(R.id.Y1)
        // Seven fixed decimal places, so a whole result like 3 is shown as 3.0000000.
        val df = DecimalFormat("0.0000000")

        btncal.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // The checks run in order. The first field that is empty or holds no number shows
                // the warning, and nothing is computed.
                if (findViewById<EditText>(R.id.Xo).text.toString().toFloatOrNull() == null) {
                    Toast.makeText(this@linearInterpolator, getString(R.string.Warning_Incomplete_Data), Toast.LENGTH_LONG).show()
                } else {
                    if (findViewById<EditText>(R.id.X1).text.toString().toFloatOrNull() == null) {
                        Toast.makeText(this@linearInterpolator, getString(R.string.Warning_Incomplete_Data), Toast.LENGTH_LONG).show()
                    } else {
                        if (findViewById<EditText>(R.id.XX).text.toString().toFloatOrNull() == null) {
                            Toast.makeText(this@linearInterpolator, getString(R.string.Warning_Incomplete_Data), Toast.LENGTH_LONG).show()
                        } else {
                            if (findViewById<EditText>(R.id.Yo).text.toString().toFloatOrNull() == null) {
                                Toast.makeText(this@linearInterpolator, getString(R.string.Warning_Incomplete_Data), Toast.LENGTH_LONG).show()
                            } else {
                                if (findViewById<EditText>(R.id.Y1).text.toString().toFloatOrNull() == null) {
                                    Toast.makeText(this@linearInterpolator, getString(R.string.Warning_Incomplete_Data), Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(this@linearInterpolator, getString(R.string.Procesing), Toast.LENGTH_SHORT).show()

                                    // The values are read through the stored fields. These are the
                                    // same views just checked, so parsing here sees the same text
                                    // that passed toFloatOrNull.
                                    val textX0 = Xo?.getText()?.toString() ?: ""

                                    val textX1 = X1?.getText()?.toString() ?: ""

                                    val textXX = XX?.getText()?.toString() ?: ""

                                    val textY0 = Yo?.getText()?.toString() ?: ""

                                    val textY1 = Y1?.getText()?.toString() ?: ""


                                    // An empty field counts as zero
                                    val x0 = (if (textX0 == "") 0F else Xo?.getText()?.toString()?.toFloat()) ?: 0F
                                    val x1 = (if (textX1 == "") 0F else X1?.getText()?.toString()?.toFloat()) ?: 0F
                                    val xx = (if (textXX == "") 0F else XX?.getText()?.toString()?.toFloat()) ?: 0F
                                    val y0 = (if (textY0 == "") 0F else Yo?.getText()?.toString()?.toFloat()) ?: 0F
                                    val y1 = (if (textY1 == "") 0F else Y1?.getText()?.toString()?.toFloat()) ?: 0F
                                    // CEILING rounds toward positive infinity at the seventh
                                    // decimal, so a quotient of 1/3 prints as 0.3333334 and -1/3
                                    // prints as -0.3333333.
                                    df.setRoundingMode(RoundingMode.CEILING)


                                    // Worked case: points (0, 2) and (10, 4) with xx = 5 give 2 +
                                    // (4 - 2) / (10 - 0) * (5 - 0) = 3, shown as 3.0000000. An xx
                                    // outside the range extrapolates along the same line, so xx =
                                    // 20 gives 6.
                                    resinte.setText("" + df.format(y0 + (y1 - y0) / (x1 - x0) * (xx - x0)))
                                }
                            }
                        }
                    }
                }
            }
        })


        // Clearing needs no checks, and the toast confirms it even when the fields were already
        // empty.
        btnlim.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                limpiarinte1.setText("")
                limpiarinte2.setText("")
                limpiarinte3.setText("")
                limpiarinte4.setText("")
                limpiarinte5.setText("")
                resinte.setText("")

                Toast.makeText(this@linearInterpolator, getString(R.string.Clear), Toast.LENGTH_SHORT).show()


            }
        })
    }

    /**
     * Like the other screens, back starts hidraulica explicitly, because hidraulica finished
     * itself when it opened this one.
     */
    override fun onBackPressed() {

        var intent = Intent(this, hidraulica::class.java)
        startActivity(intent)
        finish()
    }

}
