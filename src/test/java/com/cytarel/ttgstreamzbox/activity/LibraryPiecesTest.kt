/*
 * Tests small pieces on their own: the key listener that closes the max-connections dialog only on
 * Back; that a VodInfoOneStreamListener can be attached to a Coil ImageRequest and its callbacks
 * run without throwing; and that the generated resource-id constants point at the app's resource
 * entries.
 */
package com.cytarel.ttgstreamzbox.activity

import android.app.AlertDialog
import android.view.KeyEvent
import app.resource.ids.StringResIds
import app.resource.ids.ViewResIds
import app.resource.values.TextResIds
import coil.request.ErrorResult
import coil.request.ImageRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun backDismissesTheMaxConnectionsDialogAndOtherKeysAreLeftAlone() {
        val dialog = AlertDialog.Builder(context).setMessage("m").create()
        dialog.setOnKeyListener(MaxConnectionsDialogKeyListener())
        dialog.show()
        // A centre press reaches the listener first and must leave the dialog open.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertTrue(dialog.isShowing)
        // A true result means the Back press was consumed.
        assertTrue(dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun vodInfoListenerServesARealImageRequest() {
        val listener = VodInfoOneStreamListener()
        val request = ImageRequest.Builder(context).data("poster.png").listener(listener).build()
        assertSame(listener, request.listener)
        listener.onStart(request)
        listener.onError(request, ErrorResult(null, request, IllegalStateException()))
        // There are no assertions here; the test passes as long as none of the three callbacks
        // throws.
        listener.onCancel(request)
    }

    @Test
    fun resourceIdsResolveToTheAppsResources() {
        val names = (StringResIds::class.java.fields + ViewResIds::class.java.fields + TextResIds::class.java.fields)
            .filter { it.name != "largeStringId" }
            .map { context.resources.getResourceEntryName(it.getInt(null)) }
        // Expects 26 string ids, then 10 view ids, then 3 text ids, in the order the three classes
        // list their fields.
        assertEquals((1..26).map { "string_resource_$it" } + (1..10).map { "view_resource_$it" } + (1..3).map { "text_resource_$it" },
            names)
    }
}
