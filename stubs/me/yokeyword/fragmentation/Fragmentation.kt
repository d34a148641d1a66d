// Stand-in for the Fragmentation library: builder().stackViewMode().debug().install() only records the settings.
package me.yokeyword.fragmentation

class Fragmentation private constructor(val mode: Int, val isDebug: Boolean) {

    class FragmentationBuilder internal constructor() {
        private var mode = NONE
        private var debug = false

        fun stackViewMode(mode: Int): FragmentationBuilder = apply { this.mode = mode }
        fun debug(debug: Boolean): FragmentationBuilder = apply { this.debug = debug }
        /**
         * Only records the settings; in the library they also decide whether the debug stack view
         * is shown.
         */
        fun install(): Fragmentation = Fragmentation(mode, debug).also { installed = it }
    }

    companion object {
        const val NONE = 0

        @JvmStatic
        var installed: Fragmentation? = null
            private set

        @JvmStatic
        fun builder() = FragmentationBuilder()
    }
}
