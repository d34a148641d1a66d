package com.brarato.utils

import com.zhihu.matisse.engine.ImageEngine

/** The image loader the picker is given; the app loads its images with Glide. */
class Glide4Engine : ImageEngine
