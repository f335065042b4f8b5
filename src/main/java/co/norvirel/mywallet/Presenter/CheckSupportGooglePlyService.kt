/*
 * Checks whether com.google.android.gms is installed by reading its package info; success goes to
 * the callback if that works, and any thrown exception goes to the failure callback with its
 * message.
 */
package co.norvirel.mywallet.Presenter

import android.content.Context

import androidx.core.content.pm.PackageInfoCompat

class CheckSupportGooglePlyService constructor(private val context: Context,
                                               private val googlePlyServiceCallback: CheckSupportGooglePlyServiceCallback) {

    fun onCheckSupportGooglePlyService(){
        try {
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo("com.google.android.gms", 0))
            googlePlyServiceCallback.onCheckSupportGooglePlyServiceSuccess()
        }catch (e : Exception){
            googlePlyServiceCallback.onCheckSupportGooglePlyServiceFail(e.message.toString())
        }
    }
}
