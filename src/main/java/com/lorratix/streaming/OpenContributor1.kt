/*
 * Adapts the view model's openContributor into a (CatalogueContributor) -> Unit callback, which
 * the browse screen gets as its contributor click handler.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.CatalogueContributor

class OpenContributor1(
    private val viewModel: MainViewModel,
) : (CatalogueContributor) -> Unit {
    override fun invoke(contributor: CatalogueContributor) {
        viewModel.openContributor(contributor)
    }
}
