/*
 * Drives the air-quality screens against a local server whose calidad.csv grows while the test
 * runs: the live readings, the CO and CO2 histories, their tables and row details. Lines appended
 * to the file act as new readings, so the screens must fetch again, by polling or by pull to
 * refresh. Helpers check a history chart against its summary fields, and a table's order, reload
 * and detail.
 */
package com.zalderel.sbeem.sbeem

import android.widget.ListView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files
import java.nio.file.StandardOpenOption.APPEND

@RunWith(RobolectricTestRunner::class)
class AirQualityTest {
    /**
     * Three readings, ids 1 to 3; the live screen shows the last one, Co 250 and Co2 410.
     */
    @get:Rule
    val server = ServerRule("calidad.csv" to
            "id,fecha,Co,Co2\n1,2026-04-10 07:00:00,300,400\n2,2026-04-10 13:40:00,500,450\n3,2026-04-10 21:55:00,250,410\n")
    private val host = Host()

    /**
     * Appends one CSV line to the server's file; the test then expects the app's next fetch to
     * include it.
     */
    private fun append(line: String) = Files.writeString(server.dir.resolve("calidad.csv"), line + "\n", APPEND)

    /** The chart, the current value and the maximum / mean / minimum of one history screen. */
    private fun history(chart: String, label: Int, current: String, max: String, mean: String, min: String, values: List<Float>) {
        val view = host.view<LineChart>(chart)
        // Waits for the chart data and for the current and minimum fields, which are filled in
        // only after the reply.
        assertTrue(host.waitUntil { view.data != null && host.text(current) != "" && host.text(min) != "" })
        val set = view.data.dataSets.single() as LineDataSet
        assertEquals(host.current.getString(label), set.label)
        // Entry y values in file order. For CO with readings 300, 500, 250, 280: current 280, max
        // 500, min 250, mean 332.5, matched within 0.01.
        assertEquals(values, set.entries.map { it.y })
        assertEquals(values.last(), host.text(current).toFloat())
        assertEquals(values.maxOrNull()!!, host.text(max).toFloat())
        assertEquals(values.average(), host.text(mean).toDouble(), 0.01)
        assertEquals(values.minOrNull()!!, host.text(min).toFloat())
    }

    /** The table lists the rows newest first, reloads when pulled, and row [row] opens its detail. */
    private fun tableAndDetail(list: String, swipe: String, added: String, row: Int, field: String, value: String, dateField: String) {
        val view = host.view<ListView>(list)
        assertTrue(host.waitUntil { view.adapter != null })
        // Row count before the new line; after the pull it must grow by exactly one.
        val rows = view.adapter.count
        append(added)
        host.pull(swipe)
        assertTrue(host.waitUntil { view.adapter?.count == rows + 1 })
        // Newest first: the row at index 0 shows the appended line's date, its second CSV field.
        assertEquals(added.split(",")[1], host.rows(view)[0])
        // The pull pushed earlier rows down: in the CO table row 1 is the reading appended during
        // the live check (Co 280); before the CO2 table one more line was appended, so that
        // reading sits at row 2 (Co2 425).
        host.tapRow(list, row)
        assertTrue(host.waitUntil { host.text(field) == value })
        // The date field expects day/month/year, two spaces, then hours:minutes.
        assertEquals("10/04/2026  23:20", host.text(dateField))
    }

    @Test
    fun liveReadingsHistoriesTablesAndDetails() {
        host.launch(calidad_sbeem::class.java)
        // Live values come from the last line of the file.
        assertTrue(host.waitUntil { host.text("resultCOG") == "250" && host.text("resultCCO2G") == "410" })
        append("4,2026-04-10 23:20:00,280,425")
        // 5.5 s on both clocks gives the screen's polling time to fetch the appended fourth
        // reading.
        host.wait(5.5)
        assertTrue(host.waitUntil { host.text("resultCOG") == "280" && host.text("resultCCO2G") == "425" })

        host.tap("btnc2")
        assertEquals(CO::class.java, host.current.javaClass)
        history("Co_graph", R.string.monoxido_de_carbono_co, "resultco", "resultsupeCO", "resultproCO", "resultInfeCO",
            listOf(300f, 500f, 250f, 280f))
        host.tap("btnTablaCO")
        assertEquals(TablaAire::class.java, host.current.javaClass)
        tableAndDetail("calidadListView", "swipeRefreshaire", "9,2026-04-11 15:45:00,700,405", 1, "txtcotabla", "280(µg/m³)", "txtfechatablacalidad")
        assertEquals(DetalleTablaAire::class.java, host.current.javaClass)
        host.back()
        host.back()

        assertEquals(calidad_sbeem::class.java, host.current.javaClass)
        host.tap("btnc1")
        assertEquals(CO2::class.java, host.current.javaClass)
        // Five values, because the CO table step appended a line whose Co2 is 405.
        history("Co2_graph", R.string.dioxido_de_carbono_co2, "resultco22", "resultsupeCO23", "resultproCO25", "resultInfeCO24",
            listOf(400f, 450f, 410f, 425f, 405f))
        host.tap("btnCo2")
        assertEquals(TablaAireCo2::class.java, host.current.javaClass)
        tableAndDetail("calidadListViewCO2", "swipeRefreshaireCO2", "10,2026-04-11 18:00:00,650,490", 2, "txtco2tablaCo2", "425(µg/m³)", "txtfechatablacalidadCo2")
        assertEquals(DetalleTablaAireCo2::class.java, host.current.javaClass)
    }

    @Test
    fun leftScreensSendNoMorePolls() {
        // The list returned for these three screens must be empty.
        assertEquals(listOf<String>(), server.pollsAfterLeaving(host, listOf(calidad_sbeem::class.java to null, CO::class.java to "btnTablaCO", CO2::class.java to "btnCo2")))
    }

    @Test
    fun aRowTappedAfterAPullBeforeTheReplyOpensNothing() {
        for ((screen, name, swipe) in listOf(Triple(TablaAire::class.java, "calidadListView", "swipeRefreshaire"),
                Triple(TablaAireCo2::class.java, "calidadListViewCO2", "swipeRefreshaireCO2"))) {
            host.launch(screen)
            val list = host.view<ListView>(name)
            assertTrue(host.waitUntil { list.adapter?.count == 3 })
            // After a pull and a touch on the first row before the reply, the list must come back
            // to three rows and the screen must not change.
            server.pullAndTouchTheFirstRow(host, name, swipe)
            assertTrue(host.waitUntil { list.adapter?.count == 3 })
            assertEquals(screen, host.current.javaClass)
        }
    }
}
