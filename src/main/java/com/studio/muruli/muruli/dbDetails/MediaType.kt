/*
 * Three media kinds; toString returns the stored camel-case text, not the constant name.
 */
package com.studio.muruli.muruli.dbDetails

enum class MediaType(val text: String) {
    TYPEIMAGE("typeImage"),
    TYPEVTURL("typeVtUrl"),
    TYPETEXT("typeText");

    override fun toString(): String {
        return text
    }
}
