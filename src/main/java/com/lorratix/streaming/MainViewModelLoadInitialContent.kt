package com.lorratix.streaming

/**
 * Delegates directly to the initial content refresh.
 */
internal suspend fun MainViewModel.loadInitialContent() {
    refreshInitialContent()
}
