/*
 * Opens the reading-detail screen from a route whose payload holds a serialized ReadingItem,
 * putting the route bytes and the item's URL, id and title into the intent. onCreate gives these
 * to a ReadDetailFragment on first creation only. Back presses go first to the fragment in the
 * content container.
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
            // A null route opens nothing.
            if (route == null) return
            // Any failure, such as a payload that doesn't parse as ReadingItem, is swallowed, so
            // nothing opens and the caller isn't told.
            try {
                val payload = route.payload
                val item = ReadTaskProto.ReadingItem.parseFrom(payload)
                val intent = Intent(context, ReadDetailActivity::class.java)
                intent.putExtra("arg_base_route", route.toByteArray())
                intent.putExtra("arg_basic_url", item.basicUrl)
                intent.putExtra("arg_reading_item_id", item.itemId)
                intent.putExtra("arg_reading_title", item.title)
                // With a null context the intent is built but never started.
                context?.startActivity(intent)
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // A missing item id arrives as 0.
            addFragment(ReadDetailFragment.FragmentFactory.newInstance(route, intent.getStringExtra("arg_basic_url"),
                    intent.getIntExtra("arg_reading_item_id", 0),
                    intent.getStringExtra("arg_reading_title")))
        }
    }

    override fun onBackPressed() {
        // Returning true from the fragment consumes the press; otherwise the default back handling
        // runs.
        if (supportFragmentManager?.findFragmentById(android.R.id.content) is BaseFragment && (supportFragmentManager?.findFragmentById(android.R.id.content) as BaseFragment).onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
