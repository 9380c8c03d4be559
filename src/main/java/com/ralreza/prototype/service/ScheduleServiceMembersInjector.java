/*
 * Dagger members injector for ScheduleService. It holds one provider for each @Inject field.
 * injectMembers takes an instance from each provider and assigns the package-visible httpClient,
 * dataStore and handler fields in that order, which is why those fields cannot be private. The
 * static inject methods set a single field each and are reused by injectMembers. create only wraps
 * the three providers; no instance is fetched until injection runs.
 */
package com.ralreza.prototype.service;

import com.ralreza.library.os.YHandler;
import com.ralreza.prototype.base.DataStore;
import com.ralreza.prototype.net.NetModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScheduleServiceMembersInjector implements MembersInjector<ScheduleService> {
    private final Provider<NetModel> httpClientProvider;
    private final Provider<DataStore> dataStoreProvider;
    private final Provider<YHandler> handlerProvider;

    public ScheduleServiceMembersInjector(Provider<NetModel> httpClientProvider, Provider<DataStore> dataStoreProvider, Provider<YHandler> handlerProvider) {
        this.httpClientProvider = httpClientProvider;
        this.dataStoreProvider = dataStoreProvider;
        this.handlerProvider = handlerProvider;
    }

    public static MembersInjector<ScheduleService> create(Provider<NetModel> httpClientProvider, Provider<DataStore> dataStoreProvider, Provider<YHandler> handlerProvider) {
        return new ScheduleServiceMembersInjector(httpClientProvider, dataStoreProvider, handlerProvider);
    }

    @Override
    public void injectMembers(ScheduleService instance) {
        injectHttpClient(instance, httpClientProvider.get());
        injectDataStore(instance, dataStoreProvider.get());
        injectHandler(instance, handlerProvider.get());
    }

    public static void injectHttpClient(ScheduleService instance, NetModel httpClient) {
        instance.httpClient = httpClient;
    }

    public static void injectDataStore(ScheduleService instance, DataStore dataStore) {
        instance.dataStore = dataStore;
    }

    public static void injectHandler(ScheduleService instance, YHandler handler) {
        instance.handler = handler;
    }
}
