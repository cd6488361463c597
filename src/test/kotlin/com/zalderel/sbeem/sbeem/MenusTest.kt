/*
 * Tests, each on its own Host, for the navigation menus, the back-press exit on inicio, the
 * humid-air calculator and the contact screen. The menu helper opens a fresh menu for every button
 * and compares the opened screen and the latest toast. The calculator tests type into three inputs
 * and compare exact result strings, toasts and field errors. The info screens are checked by their
 * first text and by where back leads.
 */
package com.zalderel.sbeem.sbeem

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Menus (Menumeteo, hidraulica and the others), info screens, humid-air calculator, contact. */
@RunWith(RobolectricTestRunner::class)
class MenusTest {
    /**
     * ?.toString() keeps null when no toast was shown, so a null expected message in the menu
     * lists asserts that the tap raised none.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** Taps each button of a fresh [menu], expecting its screen and toast; then back from the menu. */
    private fun menu(menu: Class<out Activity>, buttons: List<Triple<String, Class<*>, String?>>, back: Class<*>) {
        buttons.forEach { (id, screen, message) ->
            val host = Host()
            host.launch(menu)
            // Reset after launching, so only a toast raised by the tap itself is compared.
            ShadowToast.reset()
            host.tap(id)
            assertEquals(id, screen, host.current.javaClass)
            assertEquals(id, message, toast())
        }
        val host = Host()
        host.launch(menu)
        host.back()
        assertEquals(back, host.current.javaClass)
    }

    /**
     * Back from inicio is expected to stay on inicio, since a single press only shows the exit
     * toast.
     */
    @Test
    fun inicioButtons() = menu(inicio::class.java, listOf(
        Triple("btnmeteorologia", Menumeteo::class.java, null),
        Triple("btnhidraulica", hidraulica::class.java, null),
        Triple("btncalidaddelaire", MenuCalidad::class.java, null),
        Triple("btnmonitoreo", MapsSbeem::class.java, null),
        Triple("btcontacto", contac::class.java, null),
        Triple("btnformulas", Formulas::class.java, null),
        Triple("btExit", SplashScreen::class.java, null),
    ), inicio::class.java)

    @Test
    fun menumeteoButtons() = menu(Menumeteo::class.java, listOf(
        Triple("btnmeto2", MeteorologiaSbeem::class.java, "Conectando con los sensores..."),
        Triple("btnmeteo4", AireHumedo::class.java, "Características del aire húmedo"),
        Triple("btnmeteo3", AirookInstrument::class.java, null),
        Triple("btnmeteo1", AyudaM::class.java, null),
    ), inicio::class.java)

    @Test
    fun hidraulicaButtons() = menu(hidraulica::class.java, listOf(
        Triple("btnh2", HidraulicaSbeem::class.java, "Conectando con los sensores..."),
        Triple("btnh6", Colebrook::class.java, null),
        Triple("btnh1", Ayuda::class.java, null),
        Triple("btnh9", linearInterpolator::class.java, null),
        Triple("btnairookhidraulica", AirookInstrumentHidraulica::class.java, null),
    ), inicio::class.java)

    @Test
    fun doubleBackWithinTwoSecondsExits() {
        val host = Host()
        host.launch(inicio::class.java)
        // A first press only toasts; 2100 ms is just past the two-second window, so the next press
        // counts as a first press again, and only a third press in quick succession reaches
        // SplashScreen.
        host.back()
        assertEquals("Vuelve a presionar para salir", toast())
        Thread.sleep(2100) // inicio times the presses by the wall clock
        ShadowToast.reset()
        host.back()
        assertEquals("Vuelve a presionar para salir", toast())
        assertTrue(host.current is inicio)
        host.back()
        assertTrue(host.current is SplashScreen)
    }

    @Test
    fun aireHumedoComputesAndClears() {
        val host = Host()
        host.launch(AireHumedo::class.java)
        host.type("extCtemp1", "25")
        host.type("extChume", "50")
        host.type("extCpres", "760")
        // 25 °C shows as 298.15 K (25 + 273.15); every result is compared as the exact text of its
        // view, units included.
        host.tap("btnmah1")
        val results = mapOf(
            "ResultCtempk" to "298.15k°", "ResultCVapor" to "23.58(mmHg)", "ResultCmolarA" to "0.04(Adimensional)",
            "ResultCmolA" to "1.1053(moles/Kg air sec)", "ResulCconSagu" to "19.8947(g/Kg air sec)",
            "ResultCconAgu" to "9.9474(m3/Kg-air-sec", "ResultCvolAirHum" to "0.86(m3/Kg-air-sec)",
            "ResultCdinAirSec" to "0.00001838806(Pa.s)", "ResutCdinVapAgu" to "0.00000996032(Pa.s)",
            "ResultCdinAirHum" to "0.00001828298(Pa.s)", "ResultCairHum" to "1.17756561120(Kg/m3)",
            "ResultCmacalAirHum" to "1013.60(J/°CKg-air-sec)", "ResultCcalAirHum" to "0.3283(W/°Cm3/h-air-hum)",
            "ResutCentalpiaAirHum" to "12.0109(Kcal/Kg-air-sec)")
        results.forEach { (id, value) -> assertEquals(id, value, host.text(id)) }
        // Clearing empties all fourteen results and the three inputs and shows its own toast; back
        // then returns to Menumeteo.
        host.tap("btnmah2")
        assertEquals("Datos borrados", toast())
        (results.keys + listOf("extCtemp1", "extChume", "extCpres")).forEach { assertEquals(it, "", host.text(it)) }
        host.back()
        assertTrue(host.current is Menumeteo)
    }

    @Test
    fun aireHumedoWarnsWhenAFieldHoldsNoNumberOrTheWaterBoils() {
        val host = Host()
        host.launch(AireHumedo::class.java)
        host.type("extCtemp1", "-")
        host.type("extChume", "50")
        host.type("extCpres", "760")
        host.tap("btnmah1")
        assertEquals("Datos incompletos: complete todos los campos", toast())
        // At 101 °C the water's vapour pressure exceeds 760 mmHg, so a separate warning is shown
        // and the molar fraction stays empty.
        host.type("extCtemp1", "101")
        host.tap("btnmah1")
        assertEquals("La presión debe ser mayor que la presión de vapor del agua a esa temperatura", toast())
        assertEquals("", host.text("ResultCmolarA"))
    }

    @Test
    fun aireHumedoRangeChecksOnLeavingTheField() {
        val host = Host()
        host.launch(AireHumedo::class.java)
        // Clears any old error, types the value and moves focus from the field to extCpres, so
        // leaving it runs the range check, then returns the error it set or null.
        fun check(id: String, value: String): CharSequence? {
            host.view<TextView>(id).error = null
            host.type(id, value)
            host.view<View>(id).requestFocus()
            host.view<View>("extCpres").requestFocus()
            return host.view<TextView>(id).error
        }
        // -103.15 °C and 1626.85 °C are 170 K and 1900 K; 1627 and -104 fall just outside, -103
        // just inside.
        assertEquals("Rango válido: -103.15 °C a 1626.85 °C", check("extCtemp1", "1627")?.toString())
        assertEquals("Rango válido: -103.15 °C a 1626.85 °C", check("extCtemp1", "-104")?.toString())
        assertNull(check("extCtemp1", "-103"))
        assertEquals("La humedad relativa debe estar entre 0 y 100 %", check("extChume", "100.5")?.toString())
        assertEquals("La humedad relativa debe estar entre 0 y 100 %", check("extChume", "-1")?.toString())
        // 100 is accepted, so the upper humidity bound is inclusive.
        assertNull(check("extChume", "100"))
        // Text holding no number sets no error on leaving the field; it is left to the calculate
        // button's toast.
        assertNull(check("extCtemp1", "-"))
        assertNull(check("extChume", "."))
    }

    @Test
    fun aireHumedoWarnsOfAnEmptyField() {
        val host = Host()
        host.launch(AireHumedo::class.java)
        listOf("extCtemp1", "extChume", "extCpres").forEach { empty ->
            ShadowToast.reset()
            listOf("extCtemp1", "extChume", "extCpres").forEach { host.type(it, if (it == empty) "" else "20") }
            host.tap("btnmah1")
            assertEquals(empty, "Datos incompletos: complete todos los campos", toast())
            assertEquals("", host.text("ResultCtempk"))
        }
    }

    @Test
    fun infoScreensShowTheirTextAndGoBackToTheirMenu() {
        // Flattens the view tree depth first into its TextViews' texts joined by ", "; any other
        // view must be a ViewGroup or the cast fails.
        fun text(v: View): String = if (v is TextView) v.text.toString() else (0 until (v as ViewGroup).childCount).joinToString { text(v.getChildAt(it)) }
        listOf(
            Triple(AyudaM::class.java, "Ayuda de meteorología", Menumeteo::class.java),
            Triple(AyudaC::class.java, "Ayuda de calidad del aire", MenuCalidad::class.java),
            Triple(Ayuda::class.java, "Ayuda de hidráulica", hidraulica::class.java),
            Triple(AirookInstrument::class.java, "Instrumento de meteorología", Menumeteo::class.java),
            Triple(AirookInstrumentCalidad::class.java, "Instrumento de calidad del aire", MenuCalidad::class.java),
            Triple(AirookInstrumentHidraulica::class.java, "Instrumento de hidráulica", hidraulica::class.java),
            Triple(Formulas::class.java, "Fórmulas", inicio::class.java),
            Triple(MapsSbeem::class.java, "Mapa de monitoreo", inicio::class.java),
        ).forEach { (screen, start, menu) ->
            val host = Host()
            host.launch(screen)
            // Only the first text in layout order has to begin with the expected title.
            assertTrue(screen.simpleName, text(host.current.findViewById(android.R.id.content)).startsWith(start))
            host.back()
            assertEquals(screen.simpleName, menu, host.current.javaClass)
        }
    }

    @Test
    fun contactOpensAnEmailChooserThenBackToInicio() {
        val host = Host()
        host.launch(contac::class.java)
        host.tap("fab")
        // The fab starts a chooser wrapping a send intent; the last intent Host recorded is that
        // chooser, and its EXTRA_INTENT holds the mail's recipient, subject and body.
        val chooser = host.started.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("contact@app.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Request inf (app-Sbeem)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Hi SbeeM, ", mail.getStringExtra(Intent.EXTRA_TEXT))
        host.back()
        assertTrue(host.current is inicio)
    }
}
