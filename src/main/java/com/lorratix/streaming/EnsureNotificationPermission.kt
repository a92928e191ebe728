/*
 * Asks for the notification permission through a launcher the caller owns, and only when the
 * platform needs runtime consent that has not been given yet.
 */
package com.lorratix.streaming

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat

/** Asks for POST_NOTIFICATIONS on API 33 and later while it is not yet granted. */
fun ensureNotificationPermission(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
) {
    // Below API 33 there is no runtime notification permission to ask for, so nothing is launched
    // there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
