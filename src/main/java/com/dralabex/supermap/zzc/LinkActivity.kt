/*
 * Routes an incoming link URI to a Flutter screen and then closes itself. If the last path segment
 * is "map" (any letter case), the map home opens. Otherwise, a non-empty "c" query parameter opens
 * OnlyFlutterActivity, and any other link opens the page home. The URI is forwarded as the new
 * intent's data in every branch.
 */
package com.dralabex.supermap.zzc

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dralabex.supermap.base.OnlyFlutterActivity

class LinkActivity :AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri =  intent.data
        uri?.let {
            Log.d("LinkActivity",uri.toString())
            val data = uri
            // A URI with no path gives null here. That fails the "map" check and falls through to
            // the query-parameter branch.
            val id_url = data.lastPathSegment
            if ("map".equals(id_url,true)){
                startActivity(
                    Intent(this, ZZCFlutterMapHomeActivity::class.java).setData(data)
                )
            }else{
                val c = data.getQueryParameter("c")
                if (!c.isNullOrEmpty()){
                    startActivity(
                        Intent(this, OnlyFlutterActivity::class.java).setData(data).putExtra("mainRunFunction",data.getQueryParameter("dr"))
                    )
                    // Only this branch suppresses the activity transition animation.
                    overridePendingTransition(0, 0)
                }else{
                    startActivity(
                        Intent(this, ZZCFlutterPageHomeActivity::class.java).setData(data)
                    )
                }
            }

        }
        // finish runs whether or not a URI arrived, so this activity never stays on the back
        // stack.
        finish()

    }
}
