/*
 * Base class for the Robolectric tests that talk to a LendingServer; the lazily started server
 * lives in the companion, so all subclasses in one class loader share it. Before each test,
 * startServer resets it, rewrites the base-URL preferences to its port and clears the app's static
 * toast. await then lets tests poll for results produced on background threads.
 */
package com.meltelor.didi

import android.os.Looper
import com.meltelor.didi.utils.toast
import lending.LendingServer
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Points the app's server settings at the lending server stand-in before anything reads them.
 * One stand-in serves each test class loader, since HostManager and the api factories keep the
 * first base URLs they are given; it is reset before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {

    companion object {
        /**
         * Started on first use from the JSON data file; every later test reuses the same instance
         * and port.
         */
        val server: LendingServer by lazy { LendingServer.start("stubs/lending/data.json") }

        /** Writes the settings a run needs: the stand-in's base URLs and, for reports, its domain. */
        fun pointAppAt(server: LendingServer) {
            val url = "http://127.0.0.1:${server.port}/"
            RuntimeEnvironment.getApplication().getSharedPreferences("didi_preferences", 0).edit()
                .putString("config_key_api_url", url)
                .putString("config_key_loan_api_url", url)
                .putString("config_key_net_helper_host", url)
                // reports go to http://gp.<domain>/, and the test hosts file maps gp.didi.test here
                .putString("config_key_local_host", "didi.test:${server.port}")
                .commit()
        }
    }

    @Before
    fun startServer() {
        server.reset()
        pointAppAt(server)
        // Resets the toast holder from utils so a toast kept from the previous test is not reused.
        toast = null
    }

    /** Runs the main looper until condition holds, while the io threads talk to the stand-in. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idles before each check, so callbacks posted to the main thread run before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The deadline is checked only after the condition, so a success on the last pass is
            // not lost; past 10 seconds the test fails with timed out.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The short sleep gives the io threads time to finish between polls.
            Thread.sleep(10)
        }
    }
}
