/*
 * Creates a single InitDataFetcher on the first start, reuses it on later starts, and forwards
 * start, clearHandler and stop to it. Before the first start, clearHandler and stop do nothing.
 * MSG_INIT_DATA_LOADED is the message the fetcher sends to the UI handler after saving data.
 */
package com.ralreza.prototype.service;

import android.os.Handler;

import com.ralreza.prototype.base.DataStore;
import com.ralreza.prototype.net.NetModel;

public class InitDataManager {
    public static final int MSG_INIT_DATA_LOADED = 9008;

    private final NetModel httpClient;
    private final DataStore dataStore;

    private InitDataFetcher fetcher;

    public InitDataManager(NetModel httpClient, DataStore dataStore) {
        this.httpClient = httpClient;
        this.dataStore = dataStore;
    }

    public void start(Handler uiHandler) {
        if (fetcher == null) {
            fetcher = new InitDataFetcher(httpClient, dataStore);
        }
        fetcher.start(uiHandler);
    }

    public void clearHandler() {
        if (fetcher != null) {
            fetcher.clearHandler();
        }
    }

    public void stop() {
        if (fetcher != null) {
            fetcher.stop();
        }
    }
}
