// Stand-in for the Qiniu upload SDK: upload settings; the stand-in uploads each file in one request, so they are only recorded.
package com.qiniu.android.storage

class Configuration private constructor(val useConcurrentResumeUpload: Boolean, val concurrentTaskCount: Int) {
    class Builder {
        private var concurrent = false
        private var taskCount = 3

        fun useConcurrentResumeUpload(use: Boolean) = apply { concurrent = use }
        fun concurrentTaskCount(count: Int) = apply { taskCount = count }
        fun build() = Configuration(concurrent, taskCount)
    }
}
