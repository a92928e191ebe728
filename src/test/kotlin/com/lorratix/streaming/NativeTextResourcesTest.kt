/*
 * Checks every entry in NativeTextResources.ids: each key must map to a string resource whose
 * default English text equals the key, so a key and its resource cannot drift apart.
 */
package com.lorratix.streaming

import androidx.test.core.app.ApplicationProvider
import com.lorratix.streaming.i18n.NativeTextResources
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeTextResourcesTest {
    @Test
    fun everyKeyResolvesToItsOwnEnglishText() {
        val context = ApplicationProvider.getApplicationContext<PristineApp>()
        NativeTextResources.ids.forEach { (key, id) -> assertEquals(key, context.getString(id)) }
    }
}
