// Stand-in for Firebase (com.google.firebase), a Google service not served here: its base exception.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
