/*
 * Immutable value holding an update's version string, APK URL, release notes and mandatory flag.
 */
package com.lanbeza.appgschat

data class UpdateInfo(
    val latestVersion: String,
    val apkUrl: String,
    val releaseNotes: String,
    val mandatory: Boolean,
)
