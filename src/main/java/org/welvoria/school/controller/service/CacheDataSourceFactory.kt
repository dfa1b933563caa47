package org.welvoria.school.controller.service

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import org.welvoria.school.controller.MApp

/** Media data read through the app's player cache (MApp.simpleCache), so played audio is kept. */
class CacheDataSourceFactory : DataSource.Factory {
    override fun createDataSource(): DataSource {
        val upstream = DefaultDataSourceFactory(MApp.applicationContext())
        val cache = MApp.simpleCache ?: return upstream.createDataSource()
        return CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstream)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR).createDataSource()
    }
}
