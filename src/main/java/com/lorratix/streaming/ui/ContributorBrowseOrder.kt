/*
 * Two orders for listing contributors: alphabetical or catalogue order.
 */
package com.lorratix.streaming.ui

enum class ContributorBrowseOrder { Alphabetical, Catalogue }
