// Stand-in for Firebase Dynamic Links and its link-shortening server: short links are kept in an
// in-process map from short link to long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private final Map<String, String> shortToLong = new ConcurrentHashMap<>();

    private FirebaseDynamicLinks() {}

    public static FirebaseDynamicLinks getInstance() { return INSTANCE; }

    public DynamicLink.Builder createDynamicLink() { return new DynamicLink.Builder(this); }

    void register(Uri shortLink, Uri longLink) { shortToLong.put(shortLink.toString(), longLink.toString()); }

    /** The long link a short link was made from, or null if this process never made it. */
    Uri resolve(Uri shortLink) {
        String longLink = shortToLong.get(shortLink.toString());
        return longLink == null ? null : Uri.parse(longLink);
    }
}
