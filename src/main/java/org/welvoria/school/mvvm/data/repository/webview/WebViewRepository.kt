/*
 * Adds nothing to BaseRepository; it only passes the given database on to it.
 */
package org.welvoria.school.mvvm.data.repository.webview

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository

class WebViewRepository(db: AppDatabase) : BaseRepository(db)
