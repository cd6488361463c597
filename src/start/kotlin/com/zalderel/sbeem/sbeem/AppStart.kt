package com.zalderel.sbeem.sbeem

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Paths

/**
 * The start (README): the app in its host, Robolectric, against the web-service stand-in. Reads the user's
 * actions from the file in system property start.actions, one a line, and prints the screen after each:
 *   type <id> <text> | tap <id> | row <list id> <n> | pull <id> | back | wait <seconds> | picture <file.png>
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun run() {
        val server = Host.server(Paths.get(System.getProperty("start.data", "stubs/server/data")))
        try {
            val host = Host()
            host.launch(SplashScreen::class.java)
            println(host.describe())
            File(System.getProperty("start.actions")).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                println("> $line")
                val word = line.split(" ", limit = 3)
                runCatching {
                    when (word[0]) {
                        "type" -> host.type(word[1], word.getOrElse(2) { "" })
                        "tap" -> host.tap(word[1])
                        "row" -> host.tapRow(word[1], word[2].toInt())
                        "pull" -> host.pull(word[1])
                        "back" -> host.back()
                        "wait" -> host.wait(word[1].toDouble())
                        "picture" -> picture(host, File(word[1]))
                        else -> error("unknown action")
                    }
                }.onFailure { println("  (${it.message})") }
                println(host.describe())
            }
        } finally {
            server.stop(0)
        }
    }

    private fun picture(host: Host, file: File) {
        val root = host.current.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.absolutePath}")
    }
}
