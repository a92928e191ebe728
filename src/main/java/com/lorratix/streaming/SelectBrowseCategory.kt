/*
 * Adapts the view model's selectBrowseCategory into a (BrowseCategory) -> Unit callback for
 * choosing a browse category.
 */
package com.lorratix.streaming

import com.lorratix.streaming.ui.BrowseCategory

class SelectBrowseCategory(
    private val viewModel: MainViewModel,
) : (BrowseCategory) -> Unit {
    override fun invoke(category: BrowseCategory) {
        viewModel.selectBrowseCategory(category)
    }
}
