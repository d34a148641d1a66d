// Stand-in for the Matisse image picker: the thumbnail loader type passed to imageEngine(...); the stand-in never calls it.
package com.zhihu.matisse.engine

interface ImageEngine
