/*
 * Two access modes; toString returns each one's text, which matches its constant name.
 */
package com.studio.muruli.muruli.dbDetails

enum class FILEACCESSMETHOD(val text: String) {
    ACCESSBYTEARRAY("ACCESSBYTEARRAY"),
    ACCESSURI("ACCESSURI");

    override fun toString(): String {
        return text
    }
}
