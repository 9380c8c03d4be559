/*
 * Stores the raw init answer as Base64 text under a single preferences key and parses it back into
 * an InitDataResponse on read, so a later save replaces the earlier one.
 */
package com.ralreza.prototype.base

import android.content.Context
import android.util.Base64
import com.ralreza.prototype.data.proto.InitDataProto

/**
 * Keeps the last init data in shared preferences, so it outlives the process.
 */
class DataStore(context: Context) {

    private val prefs = context.getSharedPreferences("data_store", Context.MODE_PRIVATE)

    fun saveInitData(data: ByteArray) {
        prefs.edit().putString(KEY_INIT_DATA, Base64.encodeToString(data, Base64.NO_WRAP)).apply()
    }

    /**
     * Null when nothing was saved; bytes that are not a valid InitDataResponse make parseFrom
     * throw.
     */
    fun getInitData(): InitDataProto.InitDataResponse? =
            prefs.getString(KEY_INIT_DATA, null)?.let { InitDataProto.InitDataResponse.parseFrom(Base64.decode(it, Base64.NO_WRAP)) }

    companion object {
        private const val KEY_INIT_DATA = "init_data"
    }
}
