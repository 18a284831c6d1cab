// Stand-in for Firebase's "too many requests" (quota exceeded) exception.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) { super(message); }
}
