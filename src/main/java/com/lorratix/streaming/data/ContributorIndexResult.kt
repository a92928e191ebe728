package com.lorratix.streaming.data

data class ContributorIndexResult(
    val items: List<CatalogueContributor>,
    val pagesRequested: Int,
    val stopReason: ContributorIndexStopReason
) {
    /**
     * Only the two reasons where the walk ended on the server's end count as complete.
     */
    val safeToCache: Boolean
        get() = stopReason == ContributorIndexStopReason.EndOfResults ||
            stopReason == ContributorIndexStopReason.EmptyPage
}
