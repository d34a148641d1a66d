/*
 * Shows a native screen that exchanges data with Flutter pages in both directions. On creation it
 * prints any extras it was started with. One button opens a Flutter container for a typed route
 * and appends the HashMap that page returns. The other button sets a result for the caller and
 * finishes.
 */
package faraday.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.ext.startForResult
import faraday.bridge.FlutterRoute
import faraday.newContainer
import java.util.HashMap

class DemoActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flutter_demo)
        paramsFromFlutter()
        findViewById<Button>(R.id.btn1).setOnClickListener {
            toFlutterPage()
        }
        findViewById<Button>(R.id.btn2).setOnClickListener {
            setResultToFlutter()
        }
    }

    private fun paramsFromFlutter() {
        // With no extras the method returns early and the text view is left unchanged.
        val extras = intent.extras ?: return
        findViewById<TextView>(R.id.infoTxt)
            .append("flutter 跳转原生时携带的参数: \n$extras")
    }

    private fun toFlutterPage() {
        // demonstrate usage of type-safe route
        val route = FlutterRoute.PurchaseReplenish(13)
        // The route name and arguments both come from the typed route object, so the Flutter side
        // receives a value of 13 for this page.
        val intent = newContainer(
            route.routeName,
            route.routeArguments,
            true
        )
        startForResult(intent) { requestCode, data ->
            if (requestCode == Activity.RESULT_OK) {
                // A result without an "_args" extra throws here, so the Flutter page must always
                // return arguments under that key.
                val extra = data?.getSerializableExtra("_args")
                    ?: throw IllegalArgumentException("extra data from flutter is null")
                if(extra !is HashMap<*, *>) {
                    throw IllegalArgumentException("extra data from flutter is not the right type: ${HashMap::class.simpleName}")
                }
                findViewById<TextView>(R.id.infoTxt).append("\n Flutter 返回的数据：\n${extra}")
            }
        }
    }

    private fun setResultToFlutter() {
        // Each setResult replaces the one before it. The caller receives only the Intent set last,
        // which holds an empty string list under "result".
        val intent = Intent()
        intent.putExtra("result", "data form native")
        setResult(Activity.RESULT_OK, intent)

        val intent1 = Intent()
        intent1.putExtra("result", hashMapOf("data" to 123))
        setResult(Activity.RESULT_OK, intent1)

        val intent2 = Intent()
        intent2.putStringArrayListExtra("result", arrayListOf())
        setResult(Activity.RESULT_OK, intent2)
        finish()
    }
}
