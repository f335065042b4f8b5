/*
 * Lets the user pick an item from a fetched production list or open the scanner, then hands off to
 * the next screen and closes itself. onCreate sets up the toolbar and registers a local broadcast
 * receiver that closes this screen. It then asks ListProductionPresenter for the list, which
 * reports back through onCallbackSuccess or onCallbackFail, and pull-to-refresh repeats that
 * request. A picked item starts RegisterActivity with its downloadUrl. The scan tile goes through
 * Permission1Presenter for the camera permission before FullScannerActivity starts. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package co.norvirel.mywallet

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.norvirel.mywallet.Presenter.ListProductionPresenter
import co.norvirel.mywallet.Presenter.Permission1Presenter
import co.norvirel.mywallet.adapter.ListProductionAdapter
import co.norvirel.mywallet.model.ProductionCustomerListModel

import com.akexorcist.localizationactivity.ui.LocalizationActivity

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

class MenuSelectCardActivity : LocalizationActivity(),
                                ListProductionPresenter.CallbackListProduction,
                                ListProductionAdapter.CallbackClickItem,
                                Permission1Presenter.Permission1PresenterCallback {

    companion object {
        const val KEY_CLOSE_MENU_SEKECT_CARD = "KEY_CLOSE_MENU_SEKECT_CARD"
    }

    /**
     * Handles the close broadcast; the isFinishing check keeps onBackPressed from running on a
     * screen that is already closing.
     */
    private val CloseMeneSelectCard  = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!isFinishing){
                onBackPressed()
            }
        }
    }

    private lateinit var listProductionPresenter : ListProductionPresenter
    private lateinit var listProductionAdapter   : ListProductionAdapter
    private lateinit var permission1Presenter    : Permission1Presenter

    /**
     * Views are looked up lazily on first access, so none of them may be read before
     * setContentView in onCreate; the !! turns a missing id into an immediate
     * NullPointerException.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar)!! }
    private val swipe_refresh_layout by lazy { findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!! }
    private val layout_scan by lazy { findViewById<View>(R.id.layout_scan)!! }
    private val viewMenuSelectCard by lazy { findViewById<RecyclerView>(R.id.viewMenuSelectCard)!! }
    private val progress_production_list by lazy { findViewById<View>(R.id.progress_production_list)!! }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_select_card)
        setSupportActionBar(this.toolbar)
        this.supportActionBar?.title = ""
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)

        // Any component can close this screen by sending a local broadcast with action
        // KEY_CLOSE_MENU_SEKECT_CARD; the matching unregister call is in onDestroy.
        LocalBroadcastManager.getInstance(this@MenuSelectCardActivity).registerReceiver(CloseMeneSelectCard, IntentFilter(KEY_CLOSE_MENU_SEKECT_CARD))

        this.listProductionPresenter = ListProductionPresenter(this@MenuSelectCardActivity)
        this.permission1Presenter                       = Permission1Presenter(this@MenuSelectCardActivity)

        this.swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                listProductionPresenter.getListProduction(this@MenuSelectCardActivity)
            }
        })

        this.layout_scan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Runtime permissions exist only above API 22 (LOLLIPOP_MR1), so older devices
                // skip the request and go straight to the success path with an empty permission
                // string.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    permission1Presenter.onPermssion1(this@MenuSelectCardActivity,Manifest.permission.CAMERA)
                }else{
                    onPermission1Success("")
                }
            }
        })
        // Initial load; progress_production_list stays visible until one of the two list callbacks
        // hides it.
        this.listProductionPresenter.getListProduction(this@MenuSelectCardActivity)
    }


    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    override fun onCallbackSuccess(productionCustomerListModels: List<ProductionCustomerListModel>) {
        // Reuses onCallbackFail to hide the progress view and stop the refresh spinner, since both
        // outcomes end the loading state.
        this.onCallbackFail()
        // A new adapter and layout manager are built on every successful load, so each refresh
        // replaces the list rather than merging into it; the adapter also gets the current
        // language from LocalizationActivity.
        this.listProductionAdapter = ListProductionAdapter(this@MenuSelectCardActivity, productionCustomerListModels, this ,currentLanguage.getLanguage())
        with(this.viewMenuSelectCard){
            this.adapter         = this@MenuSelectCardActivity.listProductionAdapter
            this.layoutManager   = LinearLayoutManager(this@MenuSelectCardActivity)
        }


    }

    override fun onCallbackFail() {
        this.progress_production_list.visibility = View.GONE
        this.swipe_refresh_layout.isRefreshing   = false
    }

    /**
     * Starts the scanner with an empty KEY_CATEGORY and finishes this screen, so going back from
     * the scanner does not return here.
     */
    override fun onPermission1Success(permission: String?) {
        this@MenuSelectCardActivity.startActivity(Intent(this@MenuSelectCardActivity, FullScannerActivity::class.java)
                .putExtra("KEY_CATEGORY",""))
        this@MenuSelectCardActivity.finish()
    }

    override fun onPermission1Fail() {

    }

    /**
     * If the item is null, KEY_SCAN carries null; either way this screen finishes after handing
     * off to RegisterActivity.
     */
    override fun onClickItem(productionCustomerListModel: ProductionCustomerListModel?) {
        this@MenuSelectCardActivity.startActivity(Intent(this@MenuSelectCardActivity, RegisterActivity::class.java)
                .putExtra("KEY_SCAN",productionCustomerListModel?.downloadUrl))
        this@MenuSelectCardActivity.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this@MenuSelectCardActivity).unregisterReceiver(CloseMeneSelectCard)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
