// Stand-in for Firebase Auth: an in-process sign-in. A phone credential signs in only with the code
// PhoneAuthProvider issued for its verification id; the user is kept until signOut().
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return currentUser; }

    public void signOut() { currentUser = null; }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = credential instanceof PhoneAuthCredential
                ? PhoneAuthProvider.phoneForCode((PhoneAuthCredential) credential) : null;
        if (phone == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid."));
        } else {
            final FirebaseUser user = new FirebaseUser(PhoneAuthProvider.uidFor(phone), phone);
            currentUser = user;
            source.setResult(new AuthResult() {
                @Override public FirebaseUser getUser() { return user; }
            });
        }
        return source.getTask();
    }
}
