package com.meltelor.didi

import com.meltelor.didi.ui.activity.mine.AboutActivity
import com.google.firebase.FirebaseApp
import com.meltelor.didi.utils.Installation
import kotlinx.android.synthetic.main.activity_about.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class AppStartTest : ServerTest() {

    @Test
    fun applicationStartsWithItsOwnOnCreate() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is DanaSiklusApp)
        assertSame(app, DanaSiklusApp.application)
        assertEquals(36, Installation.getInstallationId(app).length)
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
    }

    @Test
    fun activityInflatesItsLayoutWithSyntheticViews() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("DanaSiklus 1.0.1", activity.about_version.text.toString())
    }
}
