/*
 * Hosts the reading-task screen: start() builds the launching intent, optionally carrying a
 * serialized route, and onCreate installs a ReadTaskFragment built from baseRoute.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

/**
 * 阅读任务
 */
class ReadTaskActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh launch creates the fragment; a recreation from saved state skips this.
        if (savedInstanceState == null) {
            loadFragment(ReadTaskFragment.newInstance(baseRoute))
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            // With a null route no extra is added at all.
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            // A null context leaves the built intent unused.
            context?.startActivity(intent)
        }
    }
}
