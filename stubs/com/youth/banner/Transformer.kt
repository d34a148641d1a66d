// Stand-in for the youth Banner 1.x library: page animations; the stand-in always slides pages (Default).
package com.youth.banner

enum class Transformer { Default }
