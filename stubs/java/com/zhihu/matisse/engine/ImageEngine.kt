// Stand-in for Matisse (com.zhihu.matisse.engine): the type a caller's image loader hands to imageEngine().
package com.zhihu.matisse.engine

/** The system picker loads its own thumbnails, so nothing is asked of an engine. */
interface ImageEngine
