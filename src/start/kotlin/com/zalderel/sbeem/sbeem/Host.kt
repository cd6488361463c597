/*
 * Host keeps a stack of Robolectric activity controllers, and the top one is the screen that every
 * lookup and action works on. Each action (type, tap, tapRow, pull, back) acts on a view found by
 * its resource id name and then calls settle, which drains the main looper, turns each newly
 * started activity into a new controller on the stack, removes finished ones and resumes the one
 * beneath. Started intents pile up in started until describe reports and clears them. settle runs
 * only work that is already due; wait moves the app clock forward, and waitUntil polls a condition
 * in real time.
 */
package com.zalderel.sbeem.sbeem

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.nio.file.Path
import java.time.Duration

/**
 * The host's part of running the app under Robolectric, as a phone would: it starts the web-service stand-in,
 * launches activities, follows each activity the app starts (back to the previous one when a screen finishes),
 * lets time pass so the app's polls and Volley replies arrive, and tells what the current screen shows.
 */
class Host {
    /**
     * Controllers, oldest first; the last is the visible screen.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * The toast text describe last reported, so a toast is mentioned once; a second identical
     * toast in a row is not reported.
     */
    private var lastToast: CharSequence? = null
    /**
     * Every intent settle drew from the application, including ones without a component that open
     * no activity; describe empties it.
     */
    val started = ArrayList<Intent>()

    /**
     * Throws NoSuchElementException until launch has pushed a controller.
     */
    val current: Activity get() = stack.last().get()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        // setup() takes the activity through create, start, resume and visible, as a launcher
        // would.
        val controller = Robolectric.buildActivity(type, intent).setup()
        stack.add(controller)
        settle()
        // Returns the top activity after settling, which may be a screen the launched one started
        // at once.
        @Suppress("UNCHECKED_CAST")
        return stack.last().get() as? T ?: controller.get()
    }

    /** Runs what is due on the main thread, then follows started and finished activities. */
    fun settle() {
        // The application's shadow records each startActivity call in order; nextStartedActivity
        // hands them out one at a time.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Runs only tasks already due on the app clock; postDelayed work such as the splash
            // delay has to wait for wait().
            shadowOf(Looper.getMainLooper()).idle()
            val intent = app.nextStartedActivity
            // A start is handled before any finish, so a screen that starts another and finishes
            // itself (Back in Ayuda) is destroyed before the new one is pushed, never resumed in
            // between.
            if (intent != null) {
                started.add(intent)
                val name = intent.component?.className
                // An intent without a component, such as a chooser, stays recorded in started but
                // opens nothing.
                if (name != null) {
                    stack.filter { it.get().isFinishing }.forEach { stack.remove(it); it.pause().stop().destroy() }
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName(name) as Class<out Activity>
                    stack.lastOrNull()?.pause()?.stop()
                    // The previous top is paused and stopped but kept, so a later finish of the
                    // new screen brings it back.
                    stack.add(Robolectric.buildActivity(type, intent).setup())
                }
                continue
            }
            val finished = stack.filter { it.get().isFinishing }
            // Stops when nothing is finishing, or when every screen is, so this branch does not
            // empty the stack and current stays usable.
            if (finished.isEmpty() || stack.size == finished.size) return
            finished.forEach { stack.remove(it); it.pause().stop().destroy() }
            // The screen under the finished ones gets onRestart, onStart and onResume, as after
            // Back on a phone.
            stack.last().restart().resume()
        }
    }

    /** Lets [seconds] pass in short steps, on the app's clock and in real time (System.currentTimeMillis, replies). */
    fun wait(seconds: Double) {
        // Steps of 100 ms: wait(5.5) gives 55 steps, and anything under 0.1 still takes one. Each
        // step advances the looper clock and also sleeps, so threads delivering network replies
        // get real time too.
        repeat((seconds * 10).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            settle()
        }
    }

    /** Waits, up to [seconds], until [done] holds on the current screen. */
    fun waitUntil(seconds: Double = 10.0, done: () -> Boolean): Boolean {
        // Checks every 50 ms of real time: the default 10 s gives 200 checks, then false. It never
        // advances the app clock, so conditions that hang on postDelayed work need wait instead.
        repeat((seconds * 20).toInt()) {
            settle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> view(name: String): T {
        // getIdentifier returns 0 for an unknown name, findViewById(0) gives null, and the error
        // then names the missing id and the screen.
        val id = current.resources.getIdentifier(name, "id", current.packageName)
        return current.findViewById<View>(id) as T? ?: error("no view $name on ${current.javaClass.simpleName}")
    }

    fun text(name: String): String = view<TextView>(name).text.toString()

    /** As a finger and the keyboard: the field takes focus, then the input method sends the text. */
    fun type(name: String, value: String) {
        val field = view<EditText>(name)
        field.requestFocus()
        // Clearing first makes the committed text replace the old value instead of being inserted
        // into it; the !! throws for a view that offers no input connection.
        field.setText("")
        field.onCreateInputConnection(EditorInfo())!!.commitText(value, 1)
        settle()
    }

    fun tap(name: String) {
        view<View>(name).performClick()
        settle()
    }

    fun tapRow(name: String, row: Int) {
        val list = view<ListView>(name)
        // The row view comes from a fresh getView call, not from the list's children, so rows off
        // screen work too; the list's item-click listener gets the position and the adapter's id.
        list.performItemClick(list.adapter.getView(row, null, list), row, list.adapter.getItemId(row))
        settle()
    }

    /** A finger's downward drag over the view. */
    fun pull(name: String) {
        val v = view<View>(name)
        // Down at y 10, move to y 200 at 50 ms, up at y 400 at 100 ms, all at x 10: a 390-pixel
        // downward drag delivered straight to this view, not through its parent.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, 10f, 200f, 0))
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 10f, 400f, 0))
        settle()
    }

    fun back() {
        // Calls onBackPressed directly, so the activity's override decides what happens; settle
        // then follows whatever it started or finished.
        current.onBackPressed()
        settle()
    }

    /**
     * Each row becomes the texts of its TextViews, depth first, joined by spaces; a list with no
     * adapter has zero rows.
     */
    fun rows(list: ListView): List<String> = (0 until (list.adapter?.count ?: 0)).map { texts(list.adapter.getView(it, null, list)).joinToString(" ") }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** What the current screen shows, one line a view, then the latest toast and started activities. */
    fun describe(): String {
        val out = StringBuilder("== ${current.javaClass.simpleName}\n")
        fun walk(v: View) {
            // An invisible view hides its whole subtree from the description.
            if (v.visibility != View.VISIBLE) return
            val name = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            // ListView and LineChart are ViewGroups and buttons are TextViews, so the order of the
            // branches decides how each is shown; any other view prints nothing.
            when {
                v is ListView -> out.append("  $name: list, ${v.adapter?.count ?: 0} rows\n").also {
                    rows(v).forEachIndexed { i, r -> out.append("    [$i] $r\n") }
                }
                v is LineChart -> {
                    out.append("  $name: chart\n")
                    v.data?.dataSets?.forEach { set ->
                        set as LineDataSet
                        out.append("    ${set.label}: ${set.entries.joinToString { "(${it.x}, ${it.y}, ${it.data})" }}\n")
                    }
                }
                v is TextView -> {
                    // An empty field shows its hint in parentheses, otherwise its text in quotes;
                    // an error set on the view is appended.
                    val shown = if (v.text.isNullOrEmpty()) "(${v.hint ?: ""})" else "\"${v.text}\""
                    out.append("  ${name ?: "-"}: $shown${v.error?.let { "  error: $it" } ?: ""}\n")
                }
                v is ViewGroup -> (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
            }
        }
        walk(current.window.decorView.findViewById(android.R.id.content))
        val toast = ShadowToast.getTextOfLatestToast()
        // ShadowToast keeps only the latest text, so a toast is reported just when it differs from
        // the one reported before.
        if (toast != null && toast != lastToast) out.append("  toast: \"$toast\"\n")
        lastToast = toast
        started.forEach { intent ->
            if (intent.action == Intent.ACTION_CHOOSER) {
                val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                out.append("  chooser \"${intent.getCharSequenceExtra(Intent.EXTRA_TITLE)}\": ${inner?.action} ${inner?.data ?: ""}" +
                        " to=${inner?.getStringArrayExtra(Intent.EXTRA_EMAIL)?.joinToString()} subject=${inner?.getStringExtra(Intent.EXTRA_SUBJECT)}" +
                        " text=${inner?.getStringExtra(Intent.EXTRA_TEXT)}\n")
            } else {
                out.append("  started ${intent.component?.shortClassName ?: intent.action}\n")
            }
        }
        // Each started intent is reported once.
        started.clear()
        return out.toString()
    }

    /**
     * server loads the class WebService by name at run time and calls its static start(int, Path)
     * with port 8080 and the data directory; the caller stops the returned HttpServer.
     */
    companion object {
        /** Starts the web-service stand-in (stubs/server/WebService.java) on the address in R.string.api. */
        fun server(data: Path): HttpServer = Class.forName("WebService")
            .getMethod("start", Int::class.javaPrimitiveType, Path::class.java).invoke(null, 8080, data) as HttpServer
    }
}
