// Stand-in for Firebase Instance ID: one random token, made on first use and kept for the process.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public synchronized String getToken() {
        // The token is made locally at random and is never refreshed or issued by a server, unlike
        // a real Firebase token.
        if (token == null) {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 22; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            sb.append(":APA91b");
            for (int i = 0; i < 134; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            token = sb.toString();
        }
        return token;
    }
}
