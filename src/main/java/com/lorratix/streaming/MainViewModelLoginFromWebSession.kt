package com.lorratix.streaming

internal suspend fun MainViewModel.loginFromWebSession(cookieHeader: String) {
    modernWebAuth.login(cookieHeader)
    // Throws if login left no server URL in the store.
    prepareContributorIndexesForSource(requireNotNull(store.serverUrl))
    _state.value = afterSuccessfulAuthentication(_state.value)
    refreshAfterAuthentication()
}
