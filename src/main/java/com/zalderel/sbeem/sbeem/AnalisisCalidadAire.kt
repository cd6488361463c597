/*
 * Checks eleven pollutant concentrations typed into an Android screen against fixed limits, and
 * shows a verdict message for each one on a matching colored background. onCreate inflates the
 * layout and stores the input fields in the class fields. It then wires two buttons: one checks
 * that every input parses as a number and runs eleven independent threshold checks, and the other
 * blanks every result and input. Each check picks a string resource and a color resource, resolves
 * the color for the running API level, and writes both to its own result view. Pressing back
 * starts MenuCalidad and finishes this activity.
 */
package com.zalderel.sbeem.sbeem

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class AnalisisCalidadAire : AppCompatActivity() {
    /**
     * These are references to the eleven input fields. They stay null until onCreate assigns them,
     * so the evaluation reads them with safe calls.
     */
    internal var pm10A: EditText? = null
    internal var pm10H: EditText? = null
    internal var pm25A: EditText? = null
    internal var pm25H: EditText? = null
    internal var SO224H: EditText? = null
    internal var SO2H: EditText? = null
    internal var NO2A: EditText? = null
    internal var NO2H: EditText? = null
    internal var O3: EditText? = null
    internal var COH: EditText? = null
    internal var CO8H: EditText? = null

    /**
     * The lint warning is suppressed for the whole method. Every color below is still turned from
     * its resource id into a color value through getColor before it is passed to
     * setBackgroundColor.
     */
    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The findViewById lookups below search the layout inflated here, so this call must come
        // before all of them.
        setContentView(R.layout.activity_analisis_calidad_aire)

        // The ids looked up here are the same ones the click handler checks by id. The fields and
        // those lookups therefore point at the same widgets.
        pm10A = findViewById<EditText>(R.id.conpm10A)
        pm10H = findViewById<EditText>(R.id.conPM10H)
        pm25A = findViewById<EditText>(R.id.conpm25A)
        pm25H = findViewById<EditText>(R.id.conpm25H)
        SO224H = findViewById<EditText>(R.id.conso224H)
        SO2H = findViewById<EditText>(R.id.conso2H)
        NO2A = findViewById<EditText>(R.id.conno2A)
        NO2H = findViewById<EditText>(R.id.conno2H)
        O3 = findViewById<EditText>(R.id.cono3H)
        COH = findViewById<EditText>(R.id.concoH)
        CO8H = findViewById<EditText>(R.id.conco8H)


        // The buttons and the eleven result views are locals captured by the two click listeners
        // below. They are not kept in fields, so only those listeners can reach them.
        val btclucallisisca = findViewById<Button>(R.id.btnNorma1)
        val btclinpiacallisisca = findViewById<Button>(R.id.btnNorma2)
        val respm10A = findViewById<TextView>(R.id.respm10A)
        val respm10H = findViewById<TextView>(R.id.respm10H)
        val respm25A = findViewById<TextView>(R.id.respm25A)
        val respm25H = findViewById<TextView>(R.id.respm25H)
        val resso224H = findViewById<TextView>(R.id.resso224H)
        val resso2H = findViewById<TextView>(R.id.resso2H)
        val resno2A = findViewById<TextView>(R.id.resno2A)
        val resno2H = findViewById<TextView>(R.id.resno2H)
        val reso38H = findViewById<TextView>(R.id.reso38H)
        val rescoH = findViewById<TextView>(R.id.rescoH)
        val resco8H = findViewById<TextView>(R.id.resco8H)
        // These lookups reuse the input ids, so they return the same EditText objects held in the
        // fields, because an EditText is a TextView. Setting their text in the clear handler
        // empties the inputs themselves.
        val clinpm10A = findViewById<TextView>(R.id.conpm10A)
        val clinpm10H = findViewById<TextView>(R.id.conPM10H)
        val clinpm25A = findViewById<TextView>(R.id.conpm25A)
        val clinpm25H = findViewById<TextView>(R.id.conpm25H)
        val clinso224H = findViewById<TextView>(R.id.conso224H)
        val clinso2H = findViewById<TextView>(R.id.conso2H)
        val clinno2A = findViewById<TextView>(R.id.conno2A)
        val clinno2H = findViewById<TextView>(R.id.conno2H)
        val clinO3 = findViewById<TextView>(R.id.cono3H)
        val clinCoH = findViewById<TextView>(R.id.concoH)
        val clinCo8H = findViewById<TextView>(R.id.conco8H)


        // Evalúa cada concentración contra la norma y colorea el resultado
        btclucallisisca.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // All eleven inputs must hold a number before anything is evaluated. If even one is
                // blank or not a number, only the warning toast is shown and no result view changes.
                if (findViewById<EditText>(R.id.conpm10A).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.conPM10H).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.conpm25A).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.conpm25H).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.conso224H).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.conso2H).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.conno2A).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.conno2H).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.cono3H).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.concoH).text.toString().toFloatOrNull() != null
                    && findViewById<EditText>(R.id.conco8H).text.toString().toFloatOrNull() != null
                ) {
                    // The check above has already confirmed that each text parses, so each toFloat
                    // call in this block succeeds. For example, "42.5" becomes 42.5f.
                    var spm10A = if((pm10A?.text?.toString() ?: "")!="")  pm10A?.getText()?.toString() else "0"
                    val sfanpm10A = spm10A?.toFloat() ?: 0.0f
                    var spm10H = if((pm10H?.text?.toString() ?: "")!="")  pm10H?.getText()?.toString() else "0"
                    val sfanpm10H = spm10H?.toFloat() ?: 0.0f
                    var spm25A = if((pm25A?.text?.toString() ?: "")!="")  pm25A?.getText()?.toString() else "0"
                    val sfanpm25A = spm25A?.toFloat() ?: 0.0f
                    var spm25H = if((pm25H?.text?.toString() ?: "")!="")  pm25H?.getText()?.toString() else "0"
                    val sfanpm25H = spm25H?.toFloat() ?: 0.0f
                    var sso224H = if((SO224H?.text?.toString() ?: "")!="")  SO224H?.getText()?.toString() else "0"
                    val sfanso2sH = sso224H?.toFloat() ?: 0.0f
                    var sso2H = if((SO2H?.text?.toString() ?: "")!="")  SO2H?.getText()?.toString() else "0"
                    val sfanso2H = sso2H?.toFloat() ?: 0.0f
                    var sno2A = if((NO2A?.text?.toString() ?: "")!="")  NO2A?.getText()?.toString() else "0"
                    val sfanno2A = sno2A?.toFloat() ?: 0.0f
                    var sno2H = if((NO2H?.text?.toString() ?: "")!="")  NO2H?.getText()?.toString() else "0"
                    val sfanno2H = sno2H?.toFloat() ?: 0.0f
                    var so3H = if((O3?.text?.toString() ?: "")!="")  O3?.getText()?.toString() else "0"
                    val sfanso3H = so3H?.toFloat() ?: 0.0f
                    var scoH = if((COH?.text?.toString() ?: "")!="")  COH?.getText()?.toString() else "0"
                    val sfancoH = scoH?.toFloat() ?: 0.0f
                    var sco8H = if((CO8H?.text?.toString() ?: "")!="")  CO8H?.getText()?.toString() else "0"
                    val sfanco8H = sco8H?.toFloat() ?: 0.0f

                    // The processing toast is shown only when every input is valid, and it appears
                    // before the first result view is written.
                    Toast.makeText(this@AnalisisCalidadAire, getString(R.string.Procesing), Toast.LENGTH_SHORT).show()
                    // Every check below reuses these two variables. Each if/else chain assigns
                    // both of them in every branch, which is what lets Kotlin accept them without
                    // an initial value.
                    var mensaje: String
                    var msjcolor: Int
                    // The limit is inclusive. Exactly 50 is compliant and 50.5 is not.
                    if (sfanpm10A > 50) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }else{
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.cumplemenor50p10)
                        msjcolor = R.color.color_aprobado
                    }
                    // The getColor(int, Theme) overload exists from API 23 (M), and older releases
                    // use the single-argument overload. The same two-way lookup is repeated after
                    // every check, each into its own local.
                    val colorres = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    // The background and the text are both written from the same pair of
                    // variables, so the color and the message always describe the same verdict.
                    respm10A.setBackgroundColor(colorres)
                    respm10A.setText(mensaje)

                    // The graded bands are tested before the compliance limit, so order matters
                    // only for overlaps. Values above 75 and below 155 match none of the bands and
                    // land in the final else as plain non-compliant. Each higher band starts right
                    // above the one below, so 254.5 gives alert. For example, 60 gives compliant,
                    // 100 gives non-compliant, 300 gives alert and 400 gives emergency.
                    if (sfanpm10H in 155f..254f) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumplepreve155254pm10)
                        msjcolor = R.color.color_prevencion
                    }else if (sfanpm10H > 254 && sfanpm10H <= 354) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumplealerta255354pm10)
                        msjcolor = R.color.color_alerta
                    }else if (sfanpm10H > 354) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumpleemergencia355pm10)
                        msjcolor = R.color.color_emergencia
                    } else if (sfanpm10H<=75) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.cumplepm10menor75)
                        msjcolor = R.color.color_aprobado
                    } else {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorpm10H = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    respm10H.setBackgroundColor(colorpm10H)
                    respm10H.setText(mensaje)


                    // The limit is inclusive. 25 is compliant and 25.5 is not.
                    if (sfanpm25A <= 25) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.cumplepm25menor25)
                        msjcolor = R.color.color_aprobado
                    }else {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorpm25A = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    respm25A.setBackgroundColor(colorpm25A)
                    respm25A.setText(mensaje)


                    // Bands start right after the compliance limit: 37 or below is compliant,
                    // above 37 up to 55 prevention, above 55 up to 150 alert, and above 150
                    // emergency. For example, 40 gives prevention.
                    if (sfanpm25H > 37 && sfanpm25H <= 55) {
                        mensaje =    this@AnalisisCalidadAire.getString(R.string.nocumpleprevension3855pm25)
                        msjcolor = R.color.color_prevencion
                    }else if(sfanpm25H > 55 && sfanpm25H <= 150){
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumplealerta56150pm25)
                        msjcolor = R.color.color_alerta
                    } else if (sfanpm25H > 150) {
                        mensaje = this@AnalisisCalidadAire.getString(R.string.nocumpleemergenciamayor151pm25)
                        msjcolor = R.color.color_emergencia
                    } else if (sfanpm25H<=37) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.cumplemenor37pm25)
                        msjcolor = R.color.color_aprobado
                    } else {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorpm25H = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    respm25H.setBackgroundColor(colorpm25H)
                    respm25H.setText(mensaje)

                    // The limit is inclusive. 50 is compliant and 51 is not.
                    if (sfanso2sH <= 50) {
                        mensaje =    this@AnalisisCalidadAire.getString(R.string.cumplemenor50so2)
                        msjcolor = R.color.color_aprobado
                    }else {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorso224H = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    resso224H.setBackgroundColor(colorso224H)
                    resso224H.setText(mensaje)


                    // The graded bands are tested first, but the compliance limit here is 100,
                    // well below the first band at 198. Values above 100 and below 198 therefore
                    // reach the final else as plain non-compliant. For example, 80 gives
                    // compliant, 150 non-compliant, 198 prevention, 486.5 alert and 800 emergency.
                    if (sfanso2H in 198f..486f) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumpleprevension198486so2)
                        msjcolor = R.color.color_prevencion
                    } else if (sfanso2H > 486 && sfanso2H <= 797) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumplealerta487797so2)
                        msjcolor = R.color.color_alerta
                    }else if (sfanso2H > 797) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumplenivelemergencia100798so2)
                        msjcolor = R.color.color_emergencia
                    }  else if (sfanso2H<=100) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.Cumplemenora100s02)
                        msjcolor = R.color.color_aprobado
                    } else {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorso2H = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    resso2H.setBackgroundColor(colorso2H)
                    resso2H.setText(mensaje)

                    // The limit is inclusive. 60 is compliant and 60.5 is not.
                    if (sfanno2A <= 60) {
                        mensaje =    this@AnalisisCalidadAire.getString(R.string.Cumplemenor60no2)
                        msjcolor = R.color.color_aprobado
                    }else {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorno2A = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    resno2A.setBackgroundColor(colorno2A)
                    resno2A.setText(mensaje)

                    // The bands follow directly after the 189 limit, each starting right above the
                    // one below. For example, 500 gives prevention, 1000 alert and 1300 emergency.
                    if (sfanno2H > 189 && sfanno2H <= 677) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumpleprevension190677no2)
                        msjcolor = R.color.color_prevencion
                    } else if (sfanno2H > 677 && sfanno2H <= 1221) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumplealerta6781221no2)
                        msjcolor = R.color.color_alerta
                    }else if (sfanno2H > 1221) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumpleemergenciano2mayor1222)
                        msjcolor = R.color.color_emergencia
                    } else if (sfanno2H<=189) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.Cumplemenora189no2)
                        msjcolor = R.color.color_aprobado
                    } else {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorno2H = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    resno2H.setBackgroundColor(colorno2H)
                    resno2H.setText(mensaje)

                    // This check follows the same pattern as the SO2 hourly check. Values are
                    // compliant up to 100 and graded from 139, so anything above 100 and below 139
                    // gets plain non-compliant. For example, 90 gives compliant, 120
                    // non-compliant, 150 prevention, 200 alert and 250 emergency.
                    if (sfanso3H in 139f..167f) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumpleprevension13916703)
                        msjcolor = R.color.color_prevencion
                    } else if (sfanso3H > 167 && sfanso3H <= 207) {
                        mensaje =    this@AnalisisCalidadAire.getString(R.string.nocumplealertao3)
                        msjcolor = R.color.color_alerta
                    }else if (sfanso3H > 207) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumpleemergenciao3)
                        msjcolor = R.color.color_emergencia
                    } else if (sfanso3H<=100) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.Cumplemenora100o3)
                        msjcolor = R.color.color_aprobado
                    } else {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val coloro3 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    reso38H.setBackgroundColor(coloro3)
                    reso38H.setText(mensaje)

                    // The limit is inclusive. 3500 is compliant and 3501 is not.
                    if (sfancoH <= 3500) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.Cumplemenora3500CO)
                        msjcolor = R.color.color_aprobado
                    }else {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorcoh = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    rescoH.setBackgroundColor(colorcoh)
                    rescoH.setText(mensaje)

                    // Values are compliant up to 5000 and graded from 10820, so anything between
                    // them, such as 8000, gets plain non-compliant. 12000 gives prevention, 15000
                    // alert and 20000 emergency. 14254.5 falls into alert because that band starts
                    // right above 14254.
                    if (sfanco8H in 10820f..14254f) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumpleprevensioncohoras)
                        msjcolor = R.color.color_prevencion
                    } else if (sfanco8H > 14254 && sfanco8H <= 17688) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumplealertahrasco)
                        msjcolor = R.color.color_alerta
                    }else if (sfanco8H > 17688) {
                        mensaje =   this@AnalisisCalidadAire.getString(R.string.nocumpleemergenciahorasCO)
                        msjcolor = R.color.color_emergencia
                    } else if (sfanco8H<=5000) {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.Cumplemenor5000CO)
                        msjcolor = R.color.color_aprobado
                    } else {
                        mensaje =  this@AnalisisCalidadAire.getString(R.string.nocumple)
                        msjcolor = R.color.color_no_cumple
                    }

                    val colorco8 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor, this@AnalisisCalidadAire.getTheme())
                    } else {
                        this@AnalisisCalidadAire.getResources().getColor(msjcolor);
                    }
                    // This is the last of the eleven result views. A successful run does not touch
                    // the inputs, so they keep their values and can be edited and evaluated again.
                    resco8H.setBackgroundColor(colorco8)
                    resco8H.setText(mensaje)

                } else {
                    // This is the only feedback when an input is blank or not a number. Results from an earlier
                    // evaluation stay on screen unchanged.
                    Toast.makeText(this@AnalisisCalidadAire, this@AnalisisCalidadAire.getString(R.string.Warning_Incomplete_Data), Toast.LENGTH_LONG).show()
                }
            }
        })
        // Clearing needs no validation and runs on every click. Only the text of the result views
        // is blanked, so the background colors set by an earlier evaluation stay as they were. The
        // inputs are emptied too, so a following evaluation shows the incomplete-data warning
        // until every field is filled again.
        btclinpiacallisisca.setOnClickListener(View.OnClickListener {
            respm10A.text = ""
            respm10H.text = ""
            respm25A.text = ""
            respm25H.text = ""
            resso224H.text = ""
            resso2H.text = ""
            resno2A.text = ""
            resno2H.text = ""
            reso38H.text = ""
            rescoH.text = ""
            resco8H.text = ""
            clinpm10A.text = ""
            clinpm10H.text = ""
            clinpm25A.text = ""
            clinpm25H.text = ""
            clinso224H.text = ""
            clinso2H.text = ""
            clinno2A.text = ""
            clinno2H.text = ""
            clinO3.text = ""
            clinCoH.text = ""
            clinCo8H.text = ""

            // The short toast confirms the reset. It is shown after all twenty-two views have been
            // blanked.
            Toast.makeText(this@AnalisisCalidadAire, getString(R.string.Clear), Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * super.onBackPressed is not called, so the default back action is replaced entirely by the
     * explicit navigation below.
     */
    override fun onBackPressed() {
        // Este método se ejecuta al presionar el botón de retroceso del teléfono
        // Volver al menú MenuCalidad
        val salesActivityIntent = Intent(this@AnalisisCalidadAire, MenuCalidad::class.java)
        startActivity(salesActivityIntent)

        // Finalizar la actividad actual
        finish()
    }


}
