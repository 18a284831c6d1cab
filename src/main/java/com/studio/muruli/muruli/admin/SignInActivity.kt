/*
 * Runs the phone-number sign-in screen with Firebase phone authentication. The verify button works
 * in two modes: first it sends the typed number to PhoneAuthProvider, then, once the onCodeSent
 * callback has stored a verification id, it turns the typed code into a credential and signs in.
 * Every callback and sign-in result goes through updateUI, which enables, disables, shows or hides
 * views based on a state code. On success, initFireBase fills shared fields in MuruliConstants,
 * then opens AdminActivity and finishes. mCallBack must be assigned in onCreate before any
 * verification request, because the request methods unwrap it with !!.
 */
package com.studio.muruli.muruli.admin

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.studio.muruli.muruli.MuruliConstants
import com.studio.muruli.muruli.R
import com.studio.muruli.muruli.firebase.FBStorage
import java.util.concurrent.TimeUnit

class SignInActivity : AppCompatActivity() {

    /**
     * Bundle key that stores mVerificationInProgress across activity recreation.
     */
    private val KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress"
    private val TAG = "SignInActivity"

    /**
     * State codes passed to updateUI. Only CODE_SENT, SIGNIN_SUCCESS, VERIFY_FAILED and
     * VERIFY_SUCCESS have branches there, so INITIALIZED and SIGNIN_FAILED leave the views
     * unchanged.
     */
    private val STATE_INITIALIZED = 1
    private val STATE_CODE_SENT = 2
    private val STATE_VERIFY_FAILED = 3
    private val STATE_VERIFY_SUCCESS = 4
    private val STATE_SIGNIN_FAILED = 5
    private val STATE_SIGNIN_SUCCESS = 6

    /**
     * Set in onCodeSent and paired with the typed code in verifyPhoneNumberWithCode. It stays
     * empty until a code has been sent.
     */
    var mVerificationId = ""

    /**
     * Decides which mode the verify button is in. updateUI(STATE_CODE_SENT) sets it; submitting a
     * code, tapping resend, or signing out clears it.
     */
    var isCodeSent = false
    /**
     * Set by the resend link so the next number request goes through resendVerificationCode with
     * mResendToken. It is cleared once that request is made.
     */
    var isResendOTP = false

    var mProgress : MaterialDialog?= null

    var mAuth: FirebaseAuth?= null

    /**
     * Token delivered with onCodeSent and handed back on resend to force a new SMS for the same
     * number.
     */
    var mResendToken: PhoneAuthProvider.ForceResendingToken?= null
    /**
     * True from startPhoneNumberVerification until a callback reports completion or failure. It is
     * saved in the Bundle so onStart can restart the request after recreation.
     */
    var mVerificationInProgress = false
    var mCallBack: PhoneAuthProvider.OnVerificationStateChangedCallbacks?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sign_in_activity)

        initToolBar()
        // The framework normally calls onRestoreInstanceState after onStart. Calling it here sets
        // mVerificationInProgress before onStart reads it.
        if(savedInstanceState!=null)
            onRestoreInstanceState(savedInstanceState)

        // Indeterminate, non-cancelable progress dialog shown while a request or sign-in is
        // pending. Each result path cancels it if it is showing.
        mProgress = MaterialDialog.Builder(this)
                .title(getString(R.string.please_wait))
                .content("Loading . . .")
                .progress(true,0).build()
        mProgress?.setCancelable(false)

        mAuth = FirebaseAuth.getInstance()

        mCallBack = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks(){

            // Delivers a ready credential without the user typing a code. The VERIFY_SUCCESS
            // branch of updateUI signs in with it directly.
            override fun onVerificationCompleted(credential: PhoneAuthCredential?) {
                Log.d(TAG,"Verification complete")
                mVerificationInProgress = false
                updateUI(STATE_VERIFY_SUCCESS, credential)
            }

            override fun onVerificationFailed(e: FirebaseException?) {
                Log.w(TAG, "onVerificationFailed", e)
                mVerificationInProgress = false
                if (mProgress?.isShowing == true) {
                    mProgress?.cancel()
                }
                // An invalid number is marked on the phone field, and too many requests shows a
                // snackbar. Any other error is only logged before the views reset.
                if (e is FirebaseAuthInvalidCredentialsException) {
                    findViewById<AppCompatEditText>(R.id.phone_no).error = "Invalid phone number."
                } else if (e is FirebaseTooManyRequestsException) {
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show()
                }
                updateUI(STATE_VERIFY_FAILED)
            }

            override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?) {
                Log.d(TAG, "OTP Sent")
                if (mProgress?.isShowing() == true) {
                    mProgress?.cancel()
                }
                // The !! throws if Firebase passes a null id.
                mVerificationId = verificationId!!
                mResendToken = token

                // Puts the screen into code-entry mode and sets isCodeSent, so the next verify
                // click submits the OTP.
                updateUI(STATE_CODE_SENT)


            }

            override fun onCodeAutoRetrievalTimeOut(verificationId: String?) {
                super.onCodeAutoRetrievalTimeOut(verificationId)

            }

        }

        // Once a code has been sent the button submits the OTP, otherwise it requests one.
        findViewById<AppCompatButton>(R.id.verify_btn).setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View) {
                if(isCodeSent){
                    val code = findViewById<AppCompatEditText>(R.id.otp).text.toString()
                    if (TextUtils.isEmpty(code)) {
                        findViewById<AppCompatEditText>(R.id.otp).error = "Cannot be empty."
                        return
                    }
                    if (mProgress?.isShowing() == false) {
                        mProgress?.show()
                    }
                    verifyPhoneNumberWithCode(mVerificationId, code)
                    // Cleared right after submitting. If sign-in then fails, the next click takes
                    // the phone-number branch and requests a fresh code.
                    isCodeSent = false

                }else if (validatePhoneNumber()) {
                    if (mProgress?.isShowing() == false) {
                        mProgress?.show()
                    }
                    // After the resend link was tapped, the saved token is reused instead of
                    // starting a plain verification.
                    if(isResendOTP){
                        resendVerificationCode(
                                findViewById<AppCompatEditText>(R.id.phone_no).text.toString(),
                                mResendToken)
                        isResendOTP = false

                    }else{
                        startPhoneNumberVerification(findViewById<AppCompatEditText>(R.id.phone_no).text.toString())
                    }
                }
            }
        })

        findViewById<AppCompatTextView>(R.id.resend_otp).setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View) {
                // Returns the screen to number-entry mode with the phone field editable, so the
                // next verify click asks for a new code.
                isResendOTP = true
                isCodeSent = false
                enableViews(findViewById<AppCompatEditText>(R.id.phone_no))
                changeVisibility(View.INVISIBLE,findViewById<AppCompatEditText>(R.id.otp)
                                        , findViewById<AppCompatTextView>(R.id.resend_otp))
            }

        })
        // Local to onCreate; only the sign-out listener calls it. STATE_INITIALIZED matches no
        // updateUI branch, so the view reset comes from the listener's own calls before this.
        fun signOut(){
            mAuth!!.signOut()
            updateUI(STATE_INITIALIZED)
        }

        findViewById<AppCompatButton>(R.id.signout_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                isCodeSent = false
                isResendOTP = false
                changeVisibility(View.INVISIBLE,findViewById<AppCompatButton>(R.id.signout_btn)
                        , findViewById<AppCompatTextView>(R.id.uid_tv)
                , findViewById<AppCompatEditText>(R.id.otp)
                , findViewById<AppCompatTextView>(R.id.resend_otp))


                enableViews(findViewById<AppCompatEditText>(R.id.phone_no)
                , findViewById<AppCompatButton>(R.id.verify_btn))

                signOut()
            }
        })
    }

    /**
     * Fills in the current Firebase user, which may be null.
     */
    fun updateUI(code : Int){
        updateUI(code,mAuth?.currentUser,null)
    }

    fun updateUI(code : Int,credential: PhoneAuthCredential?){
        updateUI(code,null,credential)
    }

    /**
     * Central dispatcher for every state change. The user argument matters only for
     * SIGNIN_SUCCESS, and the credential only for VERIFY_SUCCESS.
     */
    fun updateUI(code : Int,user: FirebaseUser?,credential: PhoneAuthCredential?){

        if (code == STATE_CODE_SENT){

            isCodeSent = true

            // Locks the number while a code is pending, so the code the user types belongs to the
            // number that was sent.
            disableViews(findViewById(R.id.phone_no))
                    enableViews(findViewById<AppCompatTextView>(R.id.resend_otp),
                            findViewById(R.id.otp))

                      changeVisibility(View.VISIBLE,
                            findViewById<AppCompatTextView>(R.id.resend_otp),
                              findViewById(R.id.otp)
                              )
        } else if(code == STATE_SIGNIN_SUCCESS){

            Log.d(TAG,user?.uid)
            findViewById<AppCompatTextView>(R.id.uid_tv).text = user?.uid
            disableViews(findViewById(R.id.phone_no)
            , findViewById(R.id.otp)
                    , findViewById(R.id.verify_btn)
            , findViewById(R.id.resend_otp))

            changeVisibility(View.VISIBLE,
                    findViewById<AppCompatTextView>(R.id.uid_tv),
                    findViewById(R.id.signout_btn))
                        // Hands off to initFireBase, which starts AdminActivity and finishes this
                        // screen.
                        initFireBase(user!!)
        }else if(code == STATE_VERIFY_FAILED){

            // Hides the code controls and re-enables the button so the user can request a code
            // again.
            changeVisibility(View.INVISIBLE
                    ,findViewById<AppCompatTextView>(R.id.resend_otp)
                    ,findViewById(R.id.otp))
            enableViews( findViewById(R.id.verify_btn))
        }else if(code == STATE_VERIFY_SUCCESS){
            // The credential comes from onVerificationCompleted; the !! throws if that callback
            // passed null.
            signInWithPhoneAuthCredential(credential!!)
        }
    }

    /**
     * Order matters: FBStorage.initStorage() runs before mediaStorageRef is derived from
     * rootStorageRef. If rootStorageRef is null, the safe call leaves mediaStorageRef null. The
     * database references are children of the root reference.
     */
    fun initFireBase(user : FirebaseUser?){
        Log.e(TAG,user!!.phoneNumber)
        Log.e(TAG,user.uid)
        MuruliConstants.signedIn = true
        MuruliConstants.user = user
        FBStorage.initStorage()
        MuruliConstants.mediaStorageRef = MuruliConstants.rootStorageRef?.child(MuruliConstants.MEDIA_DESTINATION)
        MuruliConstants.mUid = user.uid
        MuruliConstants.mauth = mAuth
        MuruliConstants.rootDbRef = FirebaseDatabase.getInstance().reference
        MuruliConstants.allMediaRef = MuruliConstants.rootDbRef?.child("allMedias")
        MuruliConstants.allMovingImageRef = MuruliConstants.rootDbRef?.child("allMovingImages")

        startActivity(Intent(this,AdminActivity::class.java))
        // Removes the sign-in screen from the back stack, so back from AdminActivity does not
        // return here.
        finish()
    }

    /**
     * Maps a signed-in user to SIGNIN_SUCCESS and a null user to INITIALIZED, for example when
     * onStart finds no current user.
     */
    private fun updateUI(user : FirebaseUser?){
        if(user!=null) updateUI(STATE_SIGNIN_SUCCESS,user)
        else updateUI(STATE_INITIALIZED)
    }

    private fun updateUI(uiState: Int, user: FirebaseUser?){
        updateUI(uiState,user,null)
    }

    private fun disableViews(vararg views : View){
        for (v in views)
            v.isEnabled = false
    }

    private fun enableViews(vararg views: View){
        for(v in views)
            v.isEnabled = true
    }

    /**
     * Applies a single View visibility constant, such as View.INVISIBLE, to every view passed in.
     */
    private fun changeVisibility(visibility : Int,vararg views: View){
        for(v in views) v.visibility = visibility
    }

    /**
     * Only the in-progress flag is written; the verification id and resend token are not.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS,mVerificationInProgress)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS)
    }

    fun initToolBar(){
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = getString(R.string.signin)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * An already signed-in user goes straight through SIGNIN_SUCCESS to AdminActivity. Otherwise a
     * verification interrupted by recreation is restarted with the current phone field text.
     */
    override fun onStart() {
        super.onStart()
        updateUI(mAuth?.currentUser)
        if(mVerificationInProgress && validatePhoneNumber())
            startPhoneNumberVerification(findViewById<AppCompatEditText>(R.id.phone_no).text.toString())

    }

    /**
     * Rejects only empty input. A badly formatted number fails later in onVerificationFailed as
     * FirebaseAuthInvalidCredentialsException.
     */
    private fun validatePhoneNumber(): Boolean {
        var phoneNumber = findViewById<AppCompatEditText>(R.id.phone_no).text.toString()
        if (TextUtils.isEmpty(phoneNumber)){
            findViewById<AppCompatEditText>(R.id.phone_no).error = "Invalid phone number."
            return false
        }

        return true
    }

    /**
     * Requests an SMS code with a 60-second timeout. Passing this activity ties the callbacks to
     * its lifecycle.
     */
    private fun startPhoneNumberVerification(phoneNumber: String) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallBack!!
        )
        mVerificationInProgress = true

    }

    /**
     * Combines the stored verification id with the typed code. A wrong code surfaces as a failed
     * task in signInWithPhoneAuthCredential.
     */
    private  fun verifyPhoneNumberWithCode(verificationId : String,code : String){
        val credential = PhoneAuthProvider.getCredential(verificationId,code)
        signInWithPhoneAuthCredential(credential)
    }

    /**
     * Same request as startPhoneNumberVerification plus the resend token. It leaves
     * mVerificationInProgress unchanged.
     */
    private fun resendVerificationCode(phoneNumber: String, token: PhoneAuthProvider.ForceResendingToken?) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallBack!!,
                token
        )
    }

    /**
     * On success, the result's user goes to SIGNIN_SUCCESS. On failure, an invalid code is marked
     * on the OTP field and SIGNIN_FAILED is sent, which updateUI has no branch for. The dialog is
     * cancelled either way.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        mAuth?.signInWithCredential(credential)
                ?.addOnCompleteListener(this, OnCompleteListener<AuthResult> { task ->
                    if (task.isSuccessful) {
                        Log.d(TAG, "signInWithCredential:success")
                        val user = task.result!!.user
                        if (mProgress?.isShowing() == true) {
                            mProgress?.cancel()
                        }
                        updateUI(STATE_SIGNIN_SUCCESS, user)
                    } else {
                        Log.w(TAG, "signInWithCredential:failure", task.exception)
                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
                            findViewById<AppCompatEditText>(R.id.otp).error = "Invalid code."
                        }
                        if (mProgress?.isShowing() == true) {
                            mProgress?.cancel()
                        }
                        updateUI(STATE_SIGNIN_FAILED)
                    }
                })
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

}
