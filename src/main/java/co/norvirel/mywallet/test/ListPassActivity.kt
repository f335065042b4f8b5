/*
 * Shows stored passes as a card stack with pull-to-refresh. On creation it builds a presenter with
 * itself as the callback, waits for layout to record the stack width, then requests the list;
 * every swipe requests it again. The presenter answers synchronously on the calling thread.
 * Success stops the spinner and installs a fresh adapter sized by the recorded width, while fail
 * only stops the spinner.
 */
package co.norvirel.mywallet.test

import android.os.Bundle

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.norvirel.mywallet.R
import co.norvirel.mywallet.cardstack.AllMoveDownAnimatorAdapter
import co.norvirel.mywallet.cardstack.CardStackView
import co.norvirel.mywallet.model.PassModel

import com.akexorcist.localizationactivity.ui.LocalizationActivity

class ListPassActivity : LocalizationActivity(), ListPassPresenterCallback {


    private lateinit var stackPassModelAdapter: StackPassModelAdapter

    private lateinit var listPassPresenter: ListPassPresenter

    /**
     * Stays zero until the posted layout runnable runs; it is passed to each new adapter.
     */
    private var widthHeaderFields: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_list_pass)

        listPassPresenter = ListPassPresenter(this, this)
        // Wait for layout so the card stack width is known before loading passes
        findViewById<CardStackView>(R.id.cardstackview_list_pass).post {
            widthHeaderFields = findViewById<CardStackView>(R.id.cardstackview_list_pass).width


        // Registered inside the posted block, so every refresh runs after the width is measured.
        findViewById<SwipeRefreshLayout>(R.id.refresh_list_pass).setOnRefreshListener { listPassPresenter.onListPass() }

        listPassPresenter.onListPass()


        }

    }


    override fun onListPassPresenterSuccess(listpass: List<PassModel>) {

        // Reuses the fail handler only to clear the refresh indicator before showing data.
        onListPassPresenterFail()
        // A new adapter and animator replace the previous ones on every successful load.
        stackPassModelAdapter = StackPassModelAdapter(this,widthHeaderFields)
        val cardStackView = findViewById<CardStackView>(R.id.cardstackview_list_pass)
        cardStackView.setAdapter(stackPassModelAdapter)
        cardStackView.setAnimatorAdapter(
                AllMoveDownAnimatorAdapter(
                        findViewById(
                                R.id.cardstackview_list_pass
                        ))
        )


        stackPassModelAdapter.updateData(listpass)
    }

    override fun onListPassPresenterFail() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_list_pass).isRefreshing = false
    }


}
