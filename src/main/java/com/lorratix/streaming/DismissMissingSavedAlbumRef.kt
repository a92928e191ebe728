/*
 * No-argument function value that asks the view model to dismiss the missing saved album.
 */
package com.lorratix.streaming

internal class DismissMissingSavedAlbumRef(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() = vm.dismissMissingSavedAlbum()
}
