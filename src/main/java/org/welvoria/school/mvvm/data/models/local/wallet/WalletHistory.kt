package org.welvoria.school.mvvm.data.models.local.wallet

/** One wallet transaction, as the hub sends it. */
class WalletHistory {
    var id: Int = 0
    var amount: Long = 0
    var date: String = ""
}
