package org.welvoria.school.mvvm.data.models.local.wallet

/** One wallet transaction, as the hub sends it. */
class WalletHistory {
    var amount: Long = 0
    var date: String = ""
}
