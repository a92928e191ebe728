/*
 * IOException that carries a PristineStreamFailure and uses the constant's name as its message.
 */
package com.lorratix.streaming.playback

import java.io.IOException

class PristineStreamException(
    val reason: PristineStreamFailure,
) : IOException(reason.name)
