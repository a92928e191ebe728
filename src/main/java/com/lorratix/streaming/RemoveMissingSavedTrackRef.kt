/*
 * No-argument function value that asks the view model to remove the missing saved track.
 */
package com.lorratix.streaming

internal class RemoveMissingSavedTrackRef(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() = vm.removeMissingSavedTrack()
}
