/*
 * Shows the wallet balance and transaction list from data the hub pushes. onStart registers with
 * EventBus and asks the hub for the history. The answer comes back as a GenericEvent and is stored
 * in the view model's LiveData. The observer set in onViewCreated redraws both views from that
 * list.
 */
package org.welvoria.school.mvvm.ui.fragment.wallet

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.local.wallet.WalletHistory
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/** Wallet page: the balance (sum of the transactions) and the transactions the hub sends. */
class WalletFragment : BaseFragment() {

    /**
     * Created in onCreateView, before onViewCreated and any event use it.
     */
    private lateinit var viewModel: WalletViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, WalletRepository(MApp.database!!))
            .create(WalletViewModel::class.java)
        return inflater.inflate(R.layout.frg_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the observer stops with the view; the initial empty list
        // shows a zero balance. With amounts 50 and -20, the balance shows 30.
        viewModel.history.observe(viewLifecycleOwner) { list ->
            view.findViewById<TextView>(R.id.tv_wallet_balance).text = list.sumOf { it.amount }.toString()
            view.findViewById<ListView>(R.id.lv_wallet_history).adapter = ArrayAdapter(
                requireContext(), android.R.layout.simple_list_item_1, list.map { "${it.date}   ${it.amount}" }
            )
        }
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // asked once the page listens, so an answer that comes at once is not missed
        SignalRWebSocket.instance(MApp.applicationContext()).invokeMethod(SignalMethods.GET_WALLET_HISTORY.value, null)
    }

    override fun onStop() {
        // Answers that arrive while stopped are dropped; the next onStart asks again.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Suppress("UNCHECKED_CAST")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWalletEvent(event: GenericEvent) {
        // Other GenericEvents are ignored; the cast is unchecked, so dataModel has to be a list of
        // WalletHistory.
        if (event.message == SignalMethods.GET_WALLET_HISTORY.value)
            viewModel.history.value = event.dataModel as List<WalletHistory>
    }
}
