/*
 * Shows an alert offering a newer app version, titled with its version name and carrying its
 * description. The download button hands the update's URL to whichever activity handles
 * ACTION_VIEW, and the later button only dismisses.
 */
package com.ralreza.update

import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.ralreza.news.haitukx.R
import com.ralreza.update.proto.UpdateProto

object UpdateDialog {

    /**
     * Shows the new version and what it brings; download opens its address.
     */
    @JvmStatic
    fun show(activity: AppCompatActivity, info: UpdateProto.UpdateInfo) {
        // The title string resource takes the version name as its format argument.
        AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, info.versionName))
                .setMessage(info.description)
                .setNegativeButton(R.string.update_later, null)
                .setPositiveButton(R.string.update_download) { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url)))
                }
                .show()
    }
}
