package com.lorratix.streaming

/**
 * Callable wrapper that dismisses the missing saved album notice.
 */
private class DismissMissingSavedAlbumRef(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() = vm.dismissMissingSavedAlbum()
}
