/*
 * Demo screen that warms up a Flutter engine when it is created and, on each button tap, launches
 * LinkActivity with a fixed deep-link URI whose data query parameter holds a JSON array of three
 * points of interest.
 */
package com.dralabex.supermap.demo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dralabex.supermap.R
import com.dralabex.supermap.base.OnlyFlutterActivity
import com.dralabex.supermap.zzc.LinkActivity

class TestActivity: AppCompatActivity() {

    /**
     * Counts button taps; it is only incremented and never read here.
     */
    var count  = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // Pre-initializes the Flutter engine under the entry name articleMentionMain with the
        // application context, before the button can be tapped.
        OnlyFlutterActivity.preInitFlutterEngine(applicationContext, "articleMentionMain")
        val bt = findViewById<Button>(R.id.bt)!!
        bt.setOnClickListener {
            go()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun go(){
        count ++
        val uri = Uri.parse("https://maps.example/c/p/10000022/t/1?c=1&data=[{\"poi_id\":\"51741\",\"poi_name\":\"大洋路\",\"mention\":[\"大洋路\"],\"thumb_pic\":\"http://poi-img.example/small_poi_pic/attr/51741.jpg\",\"lat\":-38.662876,\"lng\":143.104828,\"plugin_link\":\"https://maps.example/c/p/10000003/t/0/i/51741/5f/\"},{\"poi_id\":\"51980\",\"poi_name\":\"龙柏考拉动物园\",\"mention\":[\"龙柏考拉园\"],\"thumb_pic\":\"http://poi-img.example/small_poi_pic/attr/51980.jpg\",\"lat\":-27.533632,\"lng\":152.968781,\"plugin_link\":\"https://maps.example/c/p/10000003/t/0/i/51980/b9/\"},{\"poi_id\":\"51949\",\"poi_name\":\"华纳电影世界\",\"mention\":[\"华纳电影世界\"],\"thumb_pic\":\"http://poi-img.example/small_poi_pic/attr/51949.jpg\",\"lat\":-27.906986,\"lng\":153.313065,\"plugin_link\":\"https://maps.example/c/p/10000003/t/0/i/51949/48/\"}]")
        val intent = Intent(this@TestActivity, LinkActivity::class.java)
        // The URI travels as the intent data, so LinkActivity receives it through its launching
        // intent.
        intent.data = uri
        startActivity(intent)
    }


}
