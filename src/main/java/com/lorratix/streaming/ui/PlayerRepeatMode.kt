/*
 * Enumerates the three repeat settings the player UI can hold: OFF, ALL and ONE.
 */
package com.lorratix.streaming.ui

enum class PlayerRepeatMode {
    OFF,
    ALL,
    ONE
}
