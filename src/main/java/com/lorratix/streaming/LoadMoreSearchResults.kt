/*
 * Zero-argument callback forwarding each call to the view model's loadMoreSearchResults.
 */
package com.lorratix.streaming

class LoadMoreSearchResults(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreSearchResults()
    }
}
