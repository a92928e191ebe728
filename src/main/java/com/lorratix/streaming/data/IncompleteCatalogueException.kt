package com.lorratix.streaming.data

import java.io.IOException

/**
 * It extends IOException, so any handler that catches IOException catches it too.
 */
class IncompleteCatalogueException : IOException("Catalogue refresh is incomplete")
