/*
 * Gives implementers a default post that hands each runnable to the plugin's shared handler.
 */
package com.brarato.yxr_im

interface EMWrapper {

    fun post(runnable: Runnable) {
        YxrImPlugin.handler.post(runnable)
    }
}
