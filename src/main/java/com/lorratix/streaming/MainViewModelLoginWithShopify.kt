package com.lorratix.streaming

internal suspend fun MainViewModel.loginWithShopify(server: String, identifier: String, secret: String) {
    repository.loginWithShopify(server, identifier, secret)
    // Contributor indexes need the stored server URL, so login must run first.
    prepareContributorIndexesForSource(requireNotNull(store.serverUrl))
    _state.value = afterSuccessfulAuthentication(_state.value)
    refreshAfterAuthentication()
}
