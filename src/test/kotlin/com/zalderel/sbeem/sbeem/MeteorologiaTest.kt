/*
 * Drives the weather screens against a ServerRule that starts each test with meteo.csv holding
 * ROWS. The tests change what the screens receive by rewriting that file with rows or adding a
 * line with append, then poll through Host.waitUntil until the expected text, chart entries or
 * list rows appear. Historia and Tabla tie each history screen and record table to its view ids,
 * CSV column, follow-on screen and expected detail values, so each test loops over them.
 */
package com.zalderel.sbeem.sbeem

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files
import java.nio.file.StandardOpenOption

/** Live weather, the six history screens, the record tables and their details. */
@RunWith(RobolectricTestRunner::class)
class MeteorologiaTest {
    @get:Rule val server = ServerRule("meteo.csv" to ROWS)

    private val host = Host()

    private fun rows(text: String) = Files.writeString(server.dir.resolve("meteo.csv"), text)
    /**
     * The trailing newline leaves the file ending on a line break, so a later append starts a new
     * row.
     */
    private fun append(line: String) = Files.writeString(server.dir.resolve("meteo.csv"), line + "\n", StandardOpenOption.APPEND)
    private fun texts(vararg ids: String) = ids.map { host.text(it) }
    /**
     * Entries of the first data set as (x, y) pairs; null when the chart has no data, which the
     * empty-file test asserts.
     */
    private fun chart(id: String) = (host.view<LineChart>(id).data?.dataSets?.get(0) as LineDataSet?)?.entries?.map { it.x to it.y }

    /** A history screen: its button on MeteorologiaSbeem, chart, max/mean/min and current value views, table button. */
    private class Historia(val boton: String, val type: Class<out Activity>, val grafica: String?, val estadisticas: List<String>,
                           val actual: String, val botonTabla: String, val tabla: Class<out Activity>, val columna: Int)

    /**
     * columna indexes the CSV row, 0 being id and 1 fecha; Direccion has no chart or statistics
     * because its column holds compass letters, and temperature and humidity both open TablaMeteo.
     */
    private val historias = listOf(
        Historia("btnTemperaturaA", Temperatura::class.java, "temperatura_graph", listOf("resultsupeT", "resultproT", "resultInfeT"),
            "resulttemperatura", "btnTablaMeteo3", TablaMeteo::class.java, 2),
        Historia("btnHumedadA", Humedad::class.java, "humedad_graph", listOf("resultsupeH", "resultproH", "resultInfeH"),
            "resulthumedad", "btnTablaHumedadyTem", TablaMeteo::class.java, 3),
        Historia("btnPresionA", presion::class.java, "presion_graph", listOf("resultsupeP", "resultproP", "resultInfeP"),
            "resultpresion", "btnTablapresion", TablaPresion::class.java, 4),
        Historia("btnVelocidadA", Velocidad::class.java, "velov_graph", listOf("resultsupeV", "resultproV", "resultInfeV"),
            "resultvelocidad", "btnTablaVelocidad", TablaVelocidad::class.java, 5),
        Historia("btnDireccionA", Direccion::class.java, null, listOf(), "resultdireccion", "btnTablaDireccion", TablaDireccion::class.java, 6),
        Historia("btnPhA", pH::class.java, "ph_graph", listOf("resultsupePH", "resultproPH", "resultInfePH"),
            "resultph", "btnTablaph", TablaPh::class.java, 7),
    )

    /** Max, mean, min of each column in ROWS, as the service sends them. */
    private val estadisticas = mapOf(2 to listOf("25", "21", "18"), 3 to listOf("70", "54", "40"), 4 to listOf("561", "560.13", "559"),
        5 to listOf("4", "2.7", "1"), 7 to listOf("6.8", "6.53", "6.2"))

    @Test
    fun liveReadingsRefreshEveryFiveSeconds() {
        host.launch(Menumeteo::class.java)
        host.tap("btnmeto2")
        assertEquals(MeteorologiaSbeem::class.java, host.current.javaClass)
        val ids = arrayOf("ResultTemperaturaA", "ResultHumedadA", "ResultPresionA", "ResultVelocidadA", "ResultDireccionA", "ResultPHA")
        // LATEST is the last ROWS row, columns 2 to 7, so the screen must show the newest reading.
        host.waitUntil { texts(*ids) == LATEST }
        assertEquals(LATEST, texts(*ids))
        val labels = listOf("TemperaturaT", "th_humedad", "th_presion", "th_velocidad_sbeem", "th_direccion", "ThPH")
        fun colors() = labels.map { host.view<TextView>(it).currentTextColor }
        val before = colors()

        append(NEW)
        // Five seconds is one poll period; after it the six values must be NEW's columns after id
        // and date, and the labels turn md_pink_A400, back to their old colour three seconds on.
        host.wait(5.0)
        host.waitUntil { texts(*ids) == NEW.split(",").drop(2) }
        assertEquals(NEW.split(",").drop(2), texts(*ids))
        assertEquals(List(6) { host.current.getColor(R.color.md_pink_A400) }, colors())
        host.wait(3.0)
        assertEquals(before, colors())
    }

    @Test
    fun historyScreensShowChartStatisticsAndCurrentValue() {
        host.launch(MeteorologiaSbeem::class.java)
        for (h in historias) {
            // Rewritten every round, since the previous round appended NEW; every screen thus
            // starts from the same values and statistics.
            rows(ROWS)
            host.tap(h.boton)
            assertEquals(h.type, host.current.javaClass)
            val values = ROWS.lines().drop(1).filter { it.isNotEmpty() }.map { it.split(",")[h.columna] }
            // x is the row's index and y its value in file order; for Direccion both grafica and
            // entries are null, so the chart condition compares null with null.
            val entries = h.grafica?.let { values.mapIndexed { i, v -> i.toFloat() to v.toFloat() } }
            // Expected means are two decimals without trailing zeros: pressure (561 + 559 +
            // 560.4)/3 = 560.133… is 560.13, velocity 8.1/3 is 2.7.
            val stats = estadisticas[h.columna] ?: listOf()
            host.waitUntil { host.text(h.actual) == values.last() && h.grafica?.let { chart(it) } == entries &&
                    h.estadisticas.map { host.text(it) } == stats }
            assertEquals(h.boton, values.last(), host.text(h.actual))
            h.grafica?.let { assertEquals(h.boton, entries, chart(it)) }
            assertEquals(h.boton, stats, h.estadisticas.map { host.text(it) })

            append(NEW)
            host.wait(5.0)
            val nuevo = NEW.split(",")[h.columna]
            host.waitUntil { host.text(h.actual) == nuevo }
            assertEquals(h.boton, nuevo, host.text(h.actual))

            // Back from the table returns to MeteorologiaSbeem, where the next round taps its
            // history button.
            host.tap(h.botonTabla)
            assertEquals(h.tabla, host.current.javaClass)
            host.back()
            assertEquals(MeteorologiaSbeem::class.java, host.current.javaClass)
        }
    }

    @Test
    fun leftScreensSendNoMorePolls() {
        // Each pair is a screen and the table button tapped on it, null for the live screen; the
        // test passes only when pollsAfterLeaving returns no entries.
        assertEquals(listOf<String>(), server.pollsAfterLeaving(host, listOf(MeteorologiaSbeem::class.java to null) + historias.map { it.type to it.botonTabla }))
    }

    /** A record table: its list and pull views, the detail it opens and the detail's views for the 08:15 row. */
    private class Tabla(val type: Class<out Activity>, val lista: String, val swipe: String, val mensaje: String, val detalle: Class<out Activity>,
                        val vista: Map<String, String>)

    /**
     * Detail times are expected as day/month/year, two spaces, then hours and minutes without
     * seconds; TablaMeteo's detail alone shows two readings.
     */
    private val tablas = listOf(
        Tabla(TablaMeteo::class.java, "meteorologiaListView", "swipeRefresh", "errormessage", DetalleTablaMeteo::class.java,
            mapOf("txttemperatura" to "18°C", "txtHumedadTabla" to "70%", "xtxfechatemh" to "02/03/2026  08:15")),
        Tabla(TablaPresion::class.java, "presionListView", "swipeRefreshPresion", "errormessagePresion", DetalleTablaPresion::class.java,
            mapOf("txtpresiontabla" to "561mmHg", "txtfechapresion" to "02/03/2026  08:15")),
        Tabla(TablaVelocidad::class.java, "VelocidadListView", "swipeRefreshVelocidad", "errormessageVelocidad", DetalleTablaVelocidad::class.java,
            mapOf("txtvelocidadtabla" to "1m/s", "txtfechavelocidad" to "02/03/2026  08:15")),
        Tabla(TablaDireccion::class.java, "DireccionListView", "swipeRefreshDireccion", "errormessageDireccion", DetalleTablaDireccion::class.java,
            mapOf("txtdirecciontabla" to "N", "txtfechadireccion3" to "02/03/2026  08:15")),
        Tabla(TablaPh::class.java, "PhListView", "swipeRefreshPh", "errormessagePh", DetalleTablaPh::class.java,
            mapOf("txtphtabla" to "6.2", "txtfechaph" to "02/03/2026  08:15")),
    )

    /**
     * Compared with lists of fecha strings, so it yields each row's date text top to bottom.
     */
    private fun lista(t: Tabla) = host.rows(host.view<ListView>(t.lista))

    @Test
    fun tablesListByDateReloadWhenPulledAndOpenTheRowsDetail() {
        for (t in tablas) {
            rows(ROWS)
            host.launch(t.type)
            // Newest first, the reverse of the file's order.
            val fechas = listOf("2026-03-02 14:30:00", "2026-03-02 11:40:00", "2026-03-02 08:15:00")
            host.waitUntil { lista(t) == fechas }
            assertEquals(t.type.simpleName, fechas, lista(t))

            append(NEW)
            host.pull(t.swipe)
            host.waitUntil { lista(t).size == 4 }
            assertEquals(t.type.simpleName, listOf("2026-03-02 17:05:00") + fechas, lista(t))

            // Index 3 after the reload is the oldest row, the one vista describes.
            host.tapRow(t.lista, 3)
            assertEquals(t.detalle, host.current.javaClass)
            host.waitUntil { t.vista.keys.all { host.text(it).isNotEmpty() } }
            assertEquals(t.vista, t.vista.mapValues { host.text(it.key) })
            host.back()
        }
    }

    @Test
    fun aRowTappedAfterAPullBeforeTheReplyOpensNothing() {
        for (t in tablas) {
            // No rewrite here: each launch sees the three ROWS rows the rule started with, and the
            // pulled reload brings the same three back.
            host.launch(t.type)
            host.waitUntil { lista(t).size == 3 }
            server.pullAndTouchTheFirstRow(host, t.lista, t.swipe)
            host.waitUntil { lista(t).size == 3 }
            assertEquals(t.type, host.current.javaClass)
            assertEquals(3, lista(t).size)
        }
    }

    @Test
    fun noRowsShowTheEmptyMessageAndScreensStayUsable() {
        // Header only, so every screen receives no rows.
        rows("$HEADER\n")
        host.launch(MeteorologiaSbeem::class.java)
        host.wait(5.0)
        assertEquals(List(6) { "" }, texts("ResultTemperaturaA", "ResultHumedadA", "ResultPresionA", "ResultVelocidadA", "ResultDireccionA", "ResultPHA"))
        for (h in historias) {
            host.tap(h.boton)
            host.wait(1.0)
            assertEquals(h.boton, "", host.text(h.actual))
            h.grafica?.let { assertNull(chart(it)) }
            host.tap(h.botonTabla)
            assertEquals(h.tabla, host.current.javaClass)
            val t = tablas.first { it.type == h.tabla }
            // TablaMeteo uses a different string resource for its empty message than the other
            // tables.
            val mensaje = host.current.getString(if (h.tabla == TablaMeteo::class.java) R.string.sindatosregisrados else R.string.nodatarecorded)
            host.waitUntil { host.text(t.mensaje) == mensaje }
            assertEquals(mensaje, host.text(t.mensaje))
            assertEquals(View.VISIBLE, host.view<View>(t.mensaje).visibility)
            assertEquals(0, lista(t).size)
            // No back after pH, the last screen, so the test stays on TablaPh for the pull below.
            if (h != historias.last()) host.back()
        }
        append(NEW)
        host.pull("swipeRefreshPh")
        host.waitUntil { lista(tablas.last()).size == 1 }
        assertEquals(listOf("2026-03-02 17:05:00"), lista(tablas.last()))
        // Once a row arrives the empty message is hidden with GONE.
        assertEquals(View.GONE, host.view<View>("errormessagePh").visibility)
    }

    @Test
    fun detailsShowTheTimeOnTheTwentyFourHourClock() {
        // 00:05 and 14:30 show that neither the midnight hour nor an afternoon hour is turned into
        // a twelve-hour value.
        rows("$HEADER\n1,2026-03-02 00:05:00,18,70,561,1,N,6.2\n2,2026-03-02 14:30:00,25,40,559,4,NE,6.8\n")
        val fechas = mapOf(DetalleTablaMeteo::class.java to "xtxfechatemh", DetalleTablaPresion::class.java to "txtfechapresion",
            DetalleTablaVelocidad::class.java to "txtfechavelocidad", DetalleTablaDireccion::class.java to "txtfechadireccion3",
            DetalleTablaPh::class.java to "txtfechaph")
        for ((type, fecha) in fechas) {
            for ((id, shown) in listOf("1" to "02/03/2026  00:05", "2" to "02/03/2026  14:30")) {
                // The id extra picks the row by its id column.
                host.launch(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id))
                host.waitUntil { host.text(fecha).isNotEmpty() }
                assertEquals(type.simpleName, shown, host.text(fecha))
            }
        }
    }

    companion object {
        const val HEADER = "id,fecha,Temperatura,Humedad,Presion,Velocidad,Direccion,ph"
        /**
         * Three rows in time order; NEW is a fourth, later row with id 4.
         */
        const val ROWS = "$HEADER\n1,2026-03-02 08:15:00,18,70,561,1,N,6.2\n2,2026-03-02 11:40:00,25,40,559,4,NE,6.8\n" +
                "3,2026-03-02 14:30:00,20,52,560.4,3.1,E,6.6\n"
        val LATEST = listOf("20", "52", "560.4", "3.1", "E", "6.6")
        const val NEW = "4,2026-03-02 17:05:00,16.5,81,562.2,0.7,SO,5.9"
    }
}
