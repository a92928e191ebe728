@file:JvmName("PristineSessionRefresherKt")

package com.lorratix.streaming.data

import com.google.gson.JsonObject

/**
 * Tries "id" before "uuid", skipping non-primitive and blank values. For example, id "  " with
 * uuid "u1" gives "u1". Returns null if neither field is usable.
 */
fun accountSubject(account: JsonObject): String? = sequenceOf("id", "uuid")
    .mapNotNull { field ->
        account.get(field)
            ?.takeIf { it.isJsonPrimitive }
            ?.asString
            ?.trim()
    }
    .firstOrNull(String::isNotEmpty)
