/*
 * Annotation whose path values DeepLinkDispatch registers under both the https and http prefixes.
 */
package com.studio.muruli.muruli.deeplink

import com.airbnb.deeplinkdispatch.DeepLinkSpec

@DeepLinkSpec(
        prefix = arrayOf("https://photogallery.example", "http://photogallery.example")
)
annotation class WebDeepLink(val value: Array<String>)
