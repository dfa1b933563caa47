// Stand-in for Matisse (com.zhihu.matisse.internal.entity): where a camera capture would be stored.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String)
