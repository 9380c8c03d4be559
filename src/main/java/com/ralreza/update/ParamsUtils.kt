package com.ralreza.update

import android.content.Context
import android.util.Base64
import com.ralreza.library.util.KeyUtil
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The context serves only versionCode. buildBody uses Base64 DEFAULT flags, so the body is
 * line-wrapped and ends in a newline.
 */
class ParamsUtils(private val context: Context) {

    /**
     * The bytes encrypted with the key, then Base64: the form in which answers come back.
     */
    fun buildBody(key: IntArray, bytes: ByteArray): RequestBody =
            RequestBody.create(MediaType.parse("text/plain"), Base64.encode(KeyUtil.encrypt(key, bytes), Base64.DEFAULT))

    /**
     * The installed version code of this app.
     */
    fun versionCode(): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
