/*
 * Callback forwarding each query string to the view model's updateSearchQuery.
 */
package com.lorratix.streaming

class UpdateSearchQuery(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateSearchQuery(query)
    }
}
