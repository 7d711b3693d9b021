package com.galridex.reader.utility

/**
 * Checks of what users type into forms.
 */
object ValidationUtils {

    /** An Indian GST number: state code, PAN, entity number, "Z", check character ("22AAAAA0000A1Z5"). */
    private val GSTIN = Regex("^[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]$")

    @JvmStatic
    fun isValidGstin(gstin: String): Boolean = GSTIN.matches(gstin.trim().uppercase())
}
