/*
 * Annotation whose path values DeepLinkDispatch registers under the custom app-scheme prefix.
 */
package com.studio.muruli.muruli.deeplink

import com.airbnb.deeplinkdispatch.DeepLinkSpec

@DeepLinkSpec(
        prefix = ["app://photogallery"]
)
annotation class AppDeepLink(val value: Array<String>)
