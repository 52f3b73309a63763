/*
 * Three start-up checks under Robolectric with the ServerTest server. The first checks that the
 * application class ran its own onCreate setup. The second checks that an activity's layout can be
 * reached through Kotlin synthetic view properties, and the third that a released launcher
 * presenter starts no activity later.
 */
package com.meltelor.didi

import com.meltelor.didi.presenter.launcher.LauncherPresenter
import com.meltelor.didi.ui.activity.main.LauncherActivity
import com.meltelor.didi.ui.activity.mine.AboutActivity
import com.google.firebase.FirebaseApp
import com.meltelor.didi.utils.Installation
import kotlinx.android.synthetic.main.activity_about.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AppStartTest : ServerTest() {

    @Test
    fun applicationStartsWithItsOwnOnCreate() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is DanaSiklusApp)
        assertSame(app, DanaSiklusApp.application)
        // 36 characters is the installation id length the test expects.
        assertEquals(36, Installation.getInstallationId(app).length)
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
    }

    @Test
    fun activityInflatesItsLayoutWithSyntheticViews() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("DanaSiklus 1.0.1", activity.about_version.text.toString())
    }

    @Test
    fun releasingTheLauncherPresenterStartsNothing() {
        val controller = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val launcher = controller.get()
        // Calling nextStartedActivity inside await also takes the launcher's own start off the
        // record, so only a later start can fail the final assert.
        await { shadowOf(launcher).nextStartedActivity != null }
        val presenter = LauncherPresenter(launcher)
        controller.pause().stop().destroy()
        presenter.onDestroy()
        val end = System.currentTimeMillis() + 2_000
        // This passes about 2 seconds, giving delayed work from the released presenter time to
        // start an activity.
        await { System.currentTimeMillis() > end }
        assertNull(shadowOf(launcher).nextStartedActivity)
    }
}
