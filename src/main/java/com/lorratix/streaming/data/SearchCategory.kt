/*
 * Search categories, each with the string value sent to the API.
 */
package com.lorratix.streaming.data

enum class SearchCategory(val apiValue: String) {
    Albums("albums"),
    Tracks("tracks"),
    Composers("composers"),
    Artists("artists"),
    Ensembles("ensembles"),
}
