package com.lorratix.streaming.data

/**
 * The codec stores the kind by name, so renaming a constant makes older cache entries decode to
 * null.
 */
enum class ContributorKind { Composer, Artist, Ensemble }
