package org.welvoria.school.mvvm.ui.fragment.shop.factors

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** Repository of the invoices page; it reads only the base settings. */
class ShoppingFactorsRepository(db: AppDatabase) : BaseRepository(db)
