/*
 * Polls the server for init data in a loop. start sends a request unless one is already in flight
 * or a retry message is queued. Each callback saves successful data to the DataStore, notifies the
 * UI handler if one is set, and queues a defaultCode message on the YHandler after a delay;
 * handleMessage turns that message into the next fetch. stop detaches the listener and drops the
 * queued message. clearHandler only drops the UI handler, so polling goes on without
 * notifications.
 */
package com.ralreza.prototype.service;

import android.os.Handler;
import android.os.Message;

import com.ralreza.library.os.YHandler;
import com.ralreza.library.util.KeyUtil;
import com.ralreza.library.util.Logger;
import com.ralreza.prototype.base.DataStore;
import com.ralreza.prototype.data.proto.InitDataProto;
import com.ralreza.prototype.net.Cancelable;
import com.ralreza.prototype.net.NetCallback;
import com.ralreza.prototype.net.NetModel;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

class InitDataFetcher implements YHandler.MessageListener {
    private final NetModel httpClient;
    private final DataStore dataStore;
    private final YHandler handler;

    /**
     * Message "what" used for the queued next fetch; start checks for it so that a second polling
     * loop is not begun.
     */
    private final int defaultCode = 0x01;

    /**
     * Last parsed response. Its serialized bytes, encoded, are the key of the next request, and
     * its interval sets the delay after a success.
     */
    private InitDataProto.InitDataResponse initData;

    /**
     * UI handler told after each successful save; null after clearHandler. It is atomic because
     * callbacks read it while start and clearHandler replace it.
     */
    private AtomicReference<Handler> handlerRef = new AtomicReference<>();
    /**
     * Non-null while a request is in flight; start sends no second request until a callback clears
     * it.
     */
    private Cancelable pendingRequest;

    InitDataFetcher(NetModel httpClient, DataStore dataStore) {
        this.httpClient = httpClient;
        this.dataStore = dataStore;
        handler = new YHandler();
    }

    public void start(Handler uiHandler) {
        // Set first, so that a retry scheduled after a stop, or by a request still in flight, polls
        // on.
        handlerRef.set(uiHandler);
        handler.setListener(this);
        // A queued retry or a pending request means the loop is already running, so repeated start
        // calls only refresh the UI handler and listener.
        if (handler.hasMessages(defaultCode) || pendingRequest != null)
            return;
        Logger.d("InitData", "### fetch inti data started");
        fetchInitData();
    }

    public void clearHandler() {
        handlerRef.set(null);
    }

    public void stop() {
        Logger.d("InitData", "### fetch inti data stop");
        handler.removeListener();
        handler.removeMessages(defaultCode);
    }

    private void fetchInitData() {
        Logger.d("InitData", "### fetch init data");
        String initUrl = String.format(Locale.CHINA, "https://api.example/base/init?id=%s&os=%d", "com.ralreza.news.haitukx", 2);
        // The first fetch has no previous response, so it sends a null key.
        String key = initData != null ? KeyUtil.encode(initData.toByteArray()) : null;
        pendingRequest = httpClient.request(initUrl, key, null, new FetchCallback());
    }

    @Override
    public void handleMessage(Message msg) {
        fetchInitData();
    }

    private final class FetchCallback implements NetCallback {
        @Override
        public void onResponse(int code, String msg, byte[] data, String signature) throws IOException {
            Logger.d("InitData", "### response init data(code: " + code + ", msg: " + msg + ")");
            // Default wait of 30 s, kept when the code is not 1.
            long delay = 30 * 1000;
            if (code == 1) {
                // The raw bytes are saved before the UI is notified, so a receiver that reads the
                // DataStore sees the new data.
                dataStore.saveInitData(data);
                Handler uiHandler = handlerRef.get();
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(InitDataManager.MSG_INIT_DATA_LOADED);
                }

                initData = InitDataProto.InitDataResponse.parseFrom(data);
                // The server's interval replaces the default and is passed straight to
                // sendEmptyMessageDelayed as milliseconds; for example, an interval of 60000 gives
                // the next fetch in 60 s.
                delay = initData.getInterval();
            }
            scheduleNext(delay);
        }

        @Override
        public void onFailure(Exception e) {
            Logger.d("InitData", "### response init data(err: " + e.getClass().getSimpleName() + ", msg: " + e.getLocalizedMessage() + ")");
            // A failure retries sooner than a success, after 10 s.
            scheduleNext(10 * 1000);
        }

        private void scheduleNext(long delayMs) {
            handler.sendEmptyMessageDelayed(defaultCode, delayMs);
            // This is cleared only after the next message is queued, so a start call made in
            // between still finds the loop running and returns.
            pendingRequest = null;
        }
    }
}
