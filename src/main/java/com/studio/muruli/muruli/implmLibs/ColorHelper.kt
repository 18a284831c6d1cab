package com.studio.muruli.muruli.implmLibs

object ColorHelper {

    // Derives a stable RGB hex color from the key's hash code
    fun keyToColor(key: String): String {
        return String.format("#%06X", 0xFFFFFF and key.hashCode())
    }
}
