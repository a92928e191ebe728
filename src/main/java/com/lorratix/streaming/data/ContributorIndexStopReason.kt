package com.lorratix.streaming.data

/**
 * These are the reasons load returned. Only EndOfResults and EmptyPage make a result safeToCache.
 */
enum class ContributorIndexStopReason {
    EndOfResults,
    EmptyPage,
    RepeatedPage,
    NoNewContributors,
    PageLimit
}
