/*
 * Forwards to openContributor just as OpenContributor1 does, and is handed to the search screen as
 * its contributor click handler.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.CatalogueContributor

class OpenContributor2(
    private val viewModel: MainViewModel,
) : (CatalogueContributor) -> Unit {
    override fun invoke(contributor: CatalogueContributor) {
        viewModel.openContributor(contributor)
    }
}
