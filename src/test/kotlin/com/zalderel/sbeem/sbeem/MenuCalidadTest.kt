/*
 * Checks the air-quality menu: its first button opens calidad_sbeem with the sensor toast, the
 * other three open their screens, and back leads to inicio.
 */
package com.zalderel.sbeem.sbeem

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuCalidadTest {
    @Test
    fun buttonsOpenTheirScreensAndBackOpensInicio() {
        val host = Host()
        host.launch(MenuCalidad::class.java)
        host.tap("btncalidad1")
        assertEquals(calidad_sbeem::class.java, host.current.javaClass)
        assertEquals(host.current.getString(R.string.mensajesensoresairrok), ShadowToast.getTextOfLatestToast())
        for ((button, screen) in listOf("btncalidad2" to AnalisisCalidadAire::class.java,
                "btncalidad3" to AirookInstrumentCalidad::class.java, "btncalidad4" to AyudaC::class.java)) {
            // Relaunched before every tap, since each tap leaves the menu and the next button must
            // be tapped on a fresh menu screen.
            host.launch(MenuCalidad::class.java)
            host.tap(button)
            assertEquals(screen, host.current.javaClass)
        }
        host.launch(MenuCalidad::class.java)
        host.back()
        assertEquals(inicio::class.java, host.current.javaClass)
    }
}
