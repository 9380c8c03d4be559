package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.ralreza.prototype.data.proto.RouteProto

/**
 * Shows its fragment in android.R.id.content.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * The route this screen was started with, from the "arg_base_route" bytes; null without them.
     */
    val baseRoute: RouteProto.Route? by lazy {
        // Parsed once on first read; an intent set later is not seen.
        intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }
    }

    val route: RouteProto.Route?
        get() = baseRoute

    fun addFragment(fragment: Fragment) {
        // add stacks the fragment over what is there. commit runs later and throws once the state
        // is saved.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }

    fun replaceFragment(fragment: Fragment) {
        // replace removes the container's fragments first. commit runs later and throws once the
        // state is saved.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    /**
     * Does the same as replaceFragment.
     */
    fun loadFragment(fragment: Fragment) = replaceFragment(fragment)
}
