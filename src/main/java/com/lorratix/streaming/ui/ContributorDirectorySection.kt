/*
 * Groups contributors under one label to form a single directory section.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.data.CatalogueContributor

data class ContributorDirectorySection(
    val label: String,
    val contributors: List<CatalogueContributor>,
)
