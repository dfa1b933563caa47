package org.welvoria.school

import org.welvoria.school.server.SchoolServer

/** One school-server stand-in for the test JVM; DataParser's settings point the app at it. */
object SchoolServerFixture {
    val server: SchoolServer by lazy {
        SchoolServer().start(0).also {
            System.setProperty("school.baseUrl", it.url())
            System.setProperty("school.fileUrl", it.url() + "File/")
        }
    }
}
