// Stand-in for Firebase Dynamic Links' link description and builder. buildShortDynamicLink() makes
// "https://<domain>/<key>", the key a base-36 hash of the long link (same long link, same key).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public final class DynamicLink {
    private DynamicLink() {}

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        private AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) { this.packageName = packageName; }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() { return new AndroidParameters(packageName, minimumVersion); }
        }
    }

    public static final class Builder {
        private final FirebaseDynamicLinks owner;
        private String domain;
        private AndroidParameters androidParameters;
        private Uri link;

        Builder(FirebaseDynamicLinks owner) { this.owner = owner; }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        private String host() {
            String h = domain.trim().replaceFirst("^[a-zA-Z]+://", "");
            while (h.endsWith("/")) h = h.substring(0, h.length() - 1);
            return h;
        }

        private Uri longLink() {
            Uri.Builder b = new Uri.Builder().scheme("https").authority(host()).path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                b.appendQueryParameter("apn", androidParameters.packageName);
                if (androidParameters.minimumVersion > 0)
                    b.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            return b.build();
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domain == null || host().isEmpty())
                return Tasks.forException(new IllegalArgumentException("Missing dynamic link domain"));
            if (link == null)
                return Tasks.forException(new IllegalArgumentException("Missing link"));
            final Uri longLink = longLink();
            final Uri shortLink = Uri.parse("https://" + host() + "/" + keyFor(longLink.toString()));
            owner.register(shortLink, longLink);
            // The returned task is already complete and no request goes to the Firebase link
            // service; the short link is made and registered inside this process.
            return Tasks.forResult(new ShortDynamicLink() {
                @Override public Uri getShortLink() { return shortLink; }
                @Override public String toString() {
                    return "ShortDynamicLink{shortLink=" + shortLink + ", longLink=" + longLink + "}";
                }
            });
        }

        private static String keyFor(String longLink) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                return new BigInteger(1, Arrays.copyOf(hash, 8)).toString(36);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
