/*
 * Launches a screen that hosts HongBaoListFragment. start packs a HongBaoGroup, and a
 * RouteProto.Route when one is given, into Intent extras as byte arrays, and onCreate passes the
 * group extra to the fragment along with baseRoute.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation, so a recreated activity with saved state
        // does not add a second copy.
        if (savedInstanceState === null)
            addFragment(HongBaoListFragment.newInstance(baseRoute, intent.getSerializableExtra("arg_hongbao_group")))
    }

    companion object {

        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra("arg_hongbao_group", group.toByteArray())
            // A null route adds no "arg_base_route" extra at all, so the key is absent from the
            // Intent.
            if (route !== null)
                intent.putExtra("arg_base_route", route.toByteArray())
            context.startActivity(intent)
        }
    }

}
