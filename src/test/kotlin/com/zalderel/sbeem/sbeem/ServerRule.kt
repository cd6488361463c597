package com.zalderel.sbeem.sbeem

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

    fun stop() {
        server?.stop(0)
        server = null
    }
}
