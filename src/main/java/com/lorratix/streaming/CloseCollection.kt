/*
 * Zero-argument callback that forwards each call to the view model's closeCollection.
 */
package com.lorratix.streaming

class CloseCollection(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeCollection()
    }
}
