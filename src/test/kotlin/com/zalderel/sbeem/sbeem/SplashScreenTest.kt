package com.zalderel.sbeem.sbeem

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Test
    fun splashOpensLogin() {
        val host = Host()
        host.launch(SplashScreen::class.java)
        host.wait(3.0)
        assertEquals(MainActivity::class.java, host.current.javaClass)
    }
}
