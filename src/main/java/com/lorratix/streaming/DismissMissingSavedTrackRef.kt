package com.lorratix.streaming

private class DismissMissingSavedTrackRef(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() = vm.dismissMissingSavedTrack()
}
