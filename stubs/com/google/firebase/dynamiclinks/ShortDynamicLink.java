// Stand-in for Firebase Dynamic Links' shortened link result.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
