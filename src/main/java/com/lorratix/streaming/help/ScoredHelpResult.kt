/*
 * Pairs a help search result with an integer score, visible only in this file.
 */
package com.lorratix.streaming.help

private data class ScoredHelpResult(val result: HelpSearchResult, val score: Int)
