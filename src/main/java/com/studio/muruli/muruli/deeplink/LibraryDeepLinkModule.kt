/*
 * Declares an empty class that holds no members or behaviour.
 */
package com.studio.muruli.muruli.deeplink

class LibraryDeepLinkModule
