// Stand-in for Firebase Authentication's phone sign-in (com.google.firebase.auth), a sign-in service not served here.
// verifyPhoneNumber makes a random 6-digit one-time code, writes it to the log (tag "PhoneAuth") for the person
// trying the app, and calls onCodeSent; signing in succeeds only with that code. No auto-verification.
// PhoneAuthProvider.lastCode holds the last code made, for a test to read.
package com.google.firebase.auth

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class AuthResult

class PhoneAuthCredential(val verificationId: String, val smsCode: String)

class FirebaseAuth private constructor() {
    /**
     * Unlike Firebase, the Task is already complete when returned, and a matching code is removed,
     * so one credential signs in only once.
     */
    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> =
        if (PhoneAuthProvider.codes.remove(credential.verificationId, credential.smsCode)) Task(AuthResult(), null)
        else Task(null, FirebaseException("The SMS verification code is invalid"))

    companion object {
        private val instance = FirebaseAuth()
        fun getInstance() = instance
    }
}

class PhoneAuthOptions private constructor(
    val phoneNumber: String,
    val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
) {
    class Builder {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
        fun setPhoneNumber(number: String) = apply { phoneNumber = number }
        /**
         * Timeout and activity are ignored here, so onCodeAutoRetrievalTimeOut is never called,
         * unlike Firebase.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(cb: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { callbacks = cb }
        fun build() = PhoneAuthOptions(checkNotNull(phoneNumber), checkNotNull(callbacks))
    }

    companion object { fun newBuilder(auth: FirebaseAuth) = Builder() }
}

class PhoneAuthProvider private constructor() {
    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }

    class ForceResendingToken

    companion object {
        internal val codes = ConcurrentHashMap<String, String>()
        @Volatile var lastCode: String? = null
            private set

        /**
         * Callbacks run on the caller's thread before this returns, whereas Firebase calls them
         * later.
         */
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val verificationId = UUID.randomUUID().toString()
            val code = Random.nextInt(1_000_000).toString().padStart(6, '0')
            codes[verificationId] = code
            lastCode = code
            Log.i("PhoneAuth", "One-time code for ${options.phoneNumber}: $code")
            options.callbacks.onCodeSent(verificationId, ForceResendingToken())
        }

        fun getCredential(verificationId: String, code: String) = PhoneAuthCredential(verificationId, code)
    }
}
