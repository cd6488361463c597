/*
 * Runs the account screens end to end against a local server whose users.csv holds one account,
 * checking screen changes, toasts, field errors and the URLs the app requested. Each test launches
 * a screen directly on a fresh Host, types into fields by id name and taps, then uses waitUntil
 * because replies arrive on other threads. The server rule records requests as text whose second
 * word is the path, and urls filters that by script name.
 */
package com.zalderel.sbeem.sbeem

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Log in, sign up, recover the password (start: SplashScreenTest). */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * One user row; its password mixes &, + and #, characters with a meaning of their own in a URL
     * query, and the same value must reach Olvidoclave2 unchanged.
     */
    @get:Rule
    val server = ServerRule("users.csv" to "full_name,last_name,profession,email,password\nAna,Torres,Ingeniera,ana@example.com,a&b+c#1\n")

    private val host = Host()
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun error(id: String) = host.view<EditText>(id).error?.toString()
    /**
     * True once a dialog has been shown and closed; false if no dialog appeared within 10 s, since
     * null compared with false is false.
     */
    private fun replied() = host.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
    /**
     * Keeps the path of each request that mentions the script, e.g. loginFull for log in, so tests
     * can check what went into the query string.
     */
    private fun urls(script: String) = server.requests.map { it.split(' ')[1] }.filter { script in it }

    @Test
    fun logInOpensInicioAndFillsTheEmailNextTime() {
        host.launch(MainActivity::class.java)
        host.type("etusuario", "ana@example.com")
        host.type("etclave", "a&b+c#1")
        host.tap("btningresar")
        assertTrue(host.waitUntil { host.current is inicio })
        assertEquals("Bienvenido Ana", toast())
        // The password must not appear in any loginFull URL.
        assertTrue(urls("loginFull").none { "password" in it })
        host.tap("btExit")
        // wait advances the app clock, which settle and waitUntil do not, so delayed work after
        // exit can run before MainActivity is checked.
        host.wait(3.0)
        assertTrue(host.current is MainActivity)
        // Back on the login screen, the email is filled in again and the password field is empty.
        assertEquals("ana@example.com", host.text("etusuario"))
        assertEquals("", host.text("etclave"))
    }

    @Test
    fun signUpReturnsToLoginAndTheNewUserLogsIn() {
        host.launch(MainActivity::class.java)
        host.tap("registrar")
        listOf("etxtnuevousuario" to "Luis", "etxtapellidos" to "Paz", "etxtprofesion" to "Medico",
            "etxtemail" to "luis@example.com", "etxtncontraseña" to "x+y&z#9", "etxtccontraseña" to "x+y&z#9")
            .forEach { (id, value) -> host.type(id, value) }
        host.tap("btnguayenv")
        assertTrue(host.waitUntil { host.current is MainActivity })
        assertEquals("Usuario registrado correctamente", toast())
        // As with log in, no sign-up request URL carries the password.
        assertTrue(urls("cristian2").none { "password" in it })
        host.type("etusuario", "luis@example.com")
        host.type("etclave", "x+y&z#9")
        host.tap("btningresar")
        assertTrue(host.waitUntil { host.current is inicio })
        assertEquals("Bienvenido Luis", toast())
    }

    @Test
    fun recoverShowsThePasswordThenBackToLogin() {
        host.launch(MainActivity::class.java)
        host.tap("txtma1")
        host.type("extusuarioR", "Ana")
        host.type("extcorreoR", "ana@example.com")
        host.tap("btnrecuperarclave")
        assertTrue(host.waitUntil { host.current is Olvidoclave2 })
        assertEquals("a&b+c#1", host.text("txtclave"))
        host.back()
        assertTrue(host.current is MainActivity)
    }

    @Test
    fun loginFieldChecks() {
        host.launch(MainActivity::class.java)
        // Each tap must stop at the first failing check and set that field's error, and no dialog
        // appears across these taps.
        host.tap("btningresar")
        assertEquals("Ingrese su correo electrónico", error("etusuario"))
        host.type("etusuario", "ana")
        host.tap("btningresar")
        assertEquals("Correo electrónico no válido", error("etusuario"))
        host.type("etusuario", "ana@example.com")
        host.tap("btningresar")
        assertEquals("Ingrese su contraseña", error("etclave"))
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    @Test
    fun signUpFieldChecks() {
        host.launch(RegistroNuevo::class.java)
        // Each round taps submit, expects the error on this field, then types a value that clears
        // it or trips the next rule: after "luis" the email error becomes the invalid-format one,
        // and "12345" (five characters) brings the minimum-length error.
        listOf(
            Triple("etxtnuevousuario", "Luis", "Ingrese su nombre"),
            Triple("etxtapellidos", "Paz", "Ingrese sus apellidos"),
            Triple("etxtprofesion", "Medico", "Ingrese su profesión"),
            Triple("etxtemail", "luis", "Ingrese su correo electrónico"),
            Triple("etxtemail", "luis@example.com", "Correo electrónico no válido"),
            Triple("etxtncontraseña", "12345", "Ingrese su contraseña"),
            Triple("etxtncontraseña", "123456", "La contraseña debe tener al menos 6 caracteres"),
            Triple("etxtccontraseña", "123457", "Confirme su contraseña"),
        ).forEach { (id, value, expected) ->
            host.tap("btnguayenv")
            assertEquals(expected, error(id))
            host.type(id, value)
        }
        host.tap("btnguayenv")
        // With every other field valid, the confirmation 123457 still differs from 123456.
        assertEquals("Las contraseñas no coinciden", error("etxtccontraseña"))
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    @Test
    fun refusalsKeepTheScreenAndShowTheServersMessage() {
        host.launch(MainActivity::class.java)
        host.type("etusuario", "ana@example.com")
        host.type("etclave", "secreto1")
        host.tap("btningresar")
        assertTrue(replied())
        assertTrue(host.current is MainActivity)

        host.launch(RegistroNuevo::class.java)
        listOf("etxtnuevousuario" to "Otra", "etxtapellidos" to "Ruiz", "etxtprofesion" to "Abogada",
            "etxtemail" to "ana@example.com", "etxtncontraseña" to "clave12", "etxtccontraseña" to "clave12")
            .forEach { (id, value) -> host.type(id, value) }
        host.tap("btnguayenv")
        assertTrue(replied())
        assertEquals("El correo ya está registrado", toast())
        assertTrue(host.current is RegistroNuevo)

        host.launch(OlvidoClave1::class.java)
        host.type("extusuarioR", "Ana")
        host.type("extcorreoR", "otro@example.com")
        host.tap("btnrecuperarclave")
        assertTrue(replied())
        assertEquals("No existe un usuario con ese nombre y correo", toast())
        assertTrue(host.current is OlvidoClave1)
    }

    @Test
    fun noServerShowsSinConexion() {
        // With the server stopped before the request, log in ends in the no-connection toast and
        // the screen stays.
        server.stop()
        host.launch(MainActivity::class.java)
        host.type("etusuario", "ana@example.com")
        host.type("etclave", "a&b+c#1")
        host.tap("btningresar")
        assertTrue(host.waitUntil { toast() == "Sin conexión a internet" })
        assertTrue(host.current is MainActivity)
    }
}
