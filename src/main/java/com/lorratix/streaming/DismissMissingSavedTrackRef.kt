/*
 * No-argument function value that asks the view model to dismiss the missing saved track.
 */
package com.lorratix.streaming

internal class DismissMissingSavedTrackRef(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() = vm.dismissMissingSavedTrack()
}
