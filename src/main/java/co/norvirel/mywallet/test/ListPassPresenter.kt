/*
 * Loads all stored passes sorted by organization name and reports the result to its callback
 * before returning.
 */
package co.norvirel.mywallet.test

import android.content.Context

import co.norvirel.mywallet.database.DatabasePassHelper

class ListPassPresenter(private val context: Context, private val listPassPresenterCallback: ListPassPresenterCallback) {


    private lateinit var passDB : DatabasePassHelper


    fun onListPass() {

        // A new database helper is created on each call.
        passDB = DatabasePassHelper(context)
        val listPass = passDB.SelecAlltPass(" ORDER BY organizationname ASC")


        // A null or empty result goes to fail, so an empty store looks like a failure.
        if(!listPass.isNullOrEmpty()){
            listPassPresenterCallback.onListPassPresenterSuccess(listPass)
        } else{
            listPassPresenterCallback.onListPassPresenterFail()
        }
    }


}
