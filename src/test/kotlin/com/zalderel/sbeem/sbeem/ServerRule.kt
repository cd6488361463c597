package com.zalderel.sbeem.sbeem

import android.app.Activity
import android.view.MotionEvent
import android.widget.ListView
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import java.nio.file.Files
import java.nio.file.Path

/** The web-service stand-in, for one test, on a temporary data folder holding the given CSV files. */
class ServerRule(private vararg val files: Pair<String, String>) : ExternalResource() {
    lateinit var dir: Path
    private var server: HttpServer? = null
    /** Each request the server received: method, path and query (as sent), then its form body. */
    val requests = mutableListOf<String>()
    /** Each request's path and the operation its PATH header asks for. */
    val operations = mutableListOf<String>()

    override fun before() {
        dir = Files.createTempDirectory("sbeem")
        files.forEach { (name, text) -> Files.writeString(dir.resolve(name), text) }
        server = Host.server(dir)
        val handle = Class.forName("WebService").getDeclaredMethod("handle", HttpExchange::class.java, Path::class.java)
        handle.isAccessible = true
        server!!.removeContext("/")
        server!!.createContext("/") { ex ->
            val body = ex.requestBody.readAllBytes()
            synchronized(requests) { requests += "${ex.requestMethod} ${ex.requestURI.rawPath}?${ex.requestURI.rawQuery} ${String(body)}" }
            synchronized(operations) { operations += "${ex.requestURI.rawPath} ${ex.requestHeaders.getFirst("PATH")}" }
            ex.setStreams(body.inputStream(), null)
            handle.invoke(null, ex, dir)
        }
    }

    override fun after() {
        server?.stop(0)
    }

    private fun scripts(from: Int) = synchronized(requests) { requests.drop(from).map { it.substringBefore("?") } }

    /** Opens each screen, leaves it by back (no button) or its button; the scripts they polled that are asked again 5.5 s later. */
    fun pollsAfterLeaving(host: Host, screens: List<Pair<Class<out Activity>, String?>>): List<String> {
        val polled = mutableSetOf<String>()
        for ((screen, exit) in screens) {
            host.launch(screen)
            host.wait(1.0)
            polled += scripts(0)
            if (exit == null) host.back() else host.tap(exit)
        }
        host.wait(1.0)
        val left = requests.size
        host.wait(5.5)
        return scripts(left).filter { it in polled }
    }

    /** Pulls a table and touches its first row (a real down/up) before the stand-in may answer, then lets it answer. */
    fun pullAndTouchTheFirstRow(host: Host, listId: String, swipeId: String) {
        val list = host.view<ListView>(listId)
        val y = list.getChildAt(0).let { (it.top + it.bottom) / 2f } // where the first row is shown
        synchronized(requests) { // the stand-in answers once this block ends
            host.pull(swipeId)
            for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) list.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10f, y, 0))
            host.wait(0.5)
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
