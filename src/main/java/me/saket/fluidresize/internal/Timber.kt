/*
 * Sends info and warning messages to the Android log under one fixed tag, only in debug builds;
 * release builds log nothing.
 */
package me.saket.fluidresize.internal

import android.annotation.SuppressLint
import android.util.Log
import me.saket.fluidresize.BuildConfig

internal object Timber {
  @SuppressLint("LogNotTimber")
  fun i(message: String) {
    if (BuildConfig.DEBUG) {
      Log.i("IRV", message)
    }
  }

  @SuppressLint("LogNotTimber")
  fun w(message: String) {
    if (BuildConfig.DEBUG) {
      Log.w("IRV", message)
    }
  }
}
