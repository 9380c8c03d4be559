package com.ralreza.prototype

import android.app.Application
import android.app.Service
import com.ralreza.library.os.YHandler
import com.ralreza.prototype.base.DataStore
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.service.ScheduleService
import com.ralreza.prototype.service.ScheduleServiceMembersInjector
import dagger.android.AndroidInjector
import dagger.android.HasServiceInjector
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class App : Application(), HasServiceInjector {

    /**
     * Serves the presenters and ScheduleService; a setting, so that a run can point it at a
     * server of its own.
     */
    var netModel = NetModel(OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build(), "https://api.example/")

    /**
     * Created on first use, so the shared preferences are opened only when something needs them.
     */
    val dataStore by lazy { DataStore(this) }

    override fun serviceInjector() = AndroidInjector<Service> {
        // Only ScheduleService gets members; any other service passed in is left untouched.
        if (it is ScheduleService)
            // The providers read netModel and dataStore when injection runs, so a netModel set
            // earlier is the one injected. Each injection gets a new YHandler.
            ScheduleServiceMembersInjector.create({ netModel }, { dataStore }, { YHandler() }).injectMembers(it)
    }
}
