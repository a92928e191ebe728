package com.lorratix.streaming.playback

import com.lorratix.streaming.data.CatalogueMetadataTextRepair
import com.lorratix.streaming.data.TrackTitleFormatter

/**
 * Text is repaired before it is formatted, so the track number is added to the repaired title.
 */
internal fun formatRestoredQueueTitle(title: String, trackNumber: Int?): String =
  TrackTitleFormatter.format(
    title = CatalogueMetadataTextRepair.repair(title),
    trackNumber = trackNumber,
  )
