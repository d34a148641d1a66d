// Stand-in for the JPush SDK: the result of a JPush command, only logged by the app.
package cn.jpush.android.api

class CmdMessage(var cmd: Int = 0, var errorCode: Int = 0, var msg: String? = null) {
    override fun toString() = "CmdMessage{cmd=$cmd, errorCode=$errorCode, msg=$msg}"
}
