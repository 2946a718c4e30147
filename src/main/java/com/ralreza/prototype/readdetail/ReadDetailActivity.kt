/*
 * Opens the detail screen for one reading item described by a route whose payload holds a
 * ReadingItem. start parses that payload and puts the serialized route plus the item's url, id and
 * title into the intent. onCreate reads those extras back to build the detail fragment. A back
 * press goes to the fragment in the content container first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            // A null route launches nothing, and a payload that fails to parse is swallowed here,
            // so no screen opens.
            if (route != null) {
                try {
                    val item = ReadTaskProto.ReadingItem.parseFrom(route.payload)
                    val intent = Intent(context, ReadDetailActivity::class.java)
                    intent.putExtra("arg_base_route", route.toByteArray())
                    intent.putExtra("arg_basic_url", item.basicUrl)
                    intent.putExtra("arg_reading_item_id", item.id)
                    intent.putExtra("arg_reading_title", item.title)
                    // With a null context no activity is started.
                    context?.startActivity(intent)
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation; on recreation the restored fragment is kept, so adding
        // one here would stack a duplicate.
        if (savedInstanceState == null) {
            val basicUrl = intent.getStringExtra("arg_basic_url")
            // A missing id extra falls back to 0.
            val itemId = intent.getIntExtra("arg_reading_item_id", 0)
            val itemName = intent.getStringExtra("arg_reading_title")
            addFragment(ReadDetailFragment.newInstance(route, basicUrl, itemId, itemName))
        }
    }

    override fun onBackPressed() {
        // The current fragment may consume the back press first.
        val fragment = fragmentManager?.findFragmentById(android.R.id.content)
        // Default back handling runs when there is no fragment, when it is not a BaseFragment, or
        // when its onBackPressed returns false.
        if ((fragment as? BaseFragment)?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

}
