/*
 * Hosts the hongbao-group screen by placing a fragment that FragmentFactory builds from the route.
 * start() launches it and passes an optional route as protobuf bytes in the intent.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing fragment and replacing it would discard that state.
        if (savedInstanceState == null)
            replaceFragment(FragmentFactory.create(route) as Fragment)
    }


    companion object {

        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            // A null route adds no extra at all.
            if (route != null)
                intent.putExtra("arg_base_route", route.toByteArray())
            context.startActivity(intent)
        }
    }

}
