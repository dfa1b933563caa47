package org.welvoria.school.controller.myclasses

import com.zhihu.matisse.engine.ImageEngine

/** The app's image engine for the Matisse picker (pictures are loaded with Glide; see loadImage). */
class MyGlideEngine : ImageEngine
