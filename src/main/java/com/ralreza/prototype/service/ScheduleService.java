/*
 * A started Android service that runs the init-data polling loop outside any screen. Intents
 * carrying the schedule action and a command extra either begin a fetch or stop the service; any
 * other intent stops the service for its startId. Each fetch sends a request keyed by the cached
 * init data. The callback stores successful data and queues a CMD_START message on the injected
 * YHandler, and handleMessage turns that message into the next fetch. Fields are injected in
 * onCreate before the listener is registered and the cached data is loaded.
 */
package com.ralreza.prototype.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralreza.library.os.YHandler;
import com.ralreza.library.util.KeyUtil;
import com.ralreza.library.util.Logger;
import com.ralreza.prototype.base.DataStore;
import com.ralreza.prototype.data.proto.InitDataProto;
import com.ralreza.prototype.net.NetCallback;
import com.ralreza.prototype.net.NetModel;

import java.io.IOException;
import java.util.Locale;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * schedule service
 * <p>
 * schedule initial data fetch tasks
 */
public class ScheduleService extends Service implements YHandler.MessageListener {
    /**
     * Extra key for the command int. When it is missing, getIntExtra gives -1, which matches no
     * case, so nothing happens.
     */
    private static final String EXTRA_CMD = "schedule.service.cmd";
    private static final int CMD_START = 1;
    private static final int CMD_STOP = 99;

    @Inject
    NetModel httpClient;
    @Inject
    DataStore dataStore;
    @Inject
    YHandler handler;

    private InitDataProto.InitDataResponse initData;

    /**
     * The message code passed to handler.release on destroy; it is the same code that drives the
     * polling loop.
     */
    private final int defaultCommand = CMD_START;

    public ScheduleService() {
    }

    @Override
    public void onCreate() {
        // Injection runs first, so the handler and store are set before they are used below.
        AndroidInjection.inject(this);
        super.onCreate();
        if (handler != null) {
            handler.setListener(this);
        }
        if (dataStore != null) {
            // Seeds the request key and interval from data saved by an earlier run.
            initData = dataStore.getInitData();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("ScheduleService", "### schedule service on destroy");
        super.onDestroy();
        if (handler != null) {
            handler.release(defaultCommand);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("ScheduleService", "### schedule service on start command");
        // Only intents built by sendCommand pass this check; a null intent, such as on a restart
        // by the system, stops this start.
        if (intent != null && TextUtils.equals("ralreza.intent.action.schedule", intent.getAction())) {
            int cmd = intent.getIntExtra(EXTRA_CMD, -1);
            switch (cmd) {
                case CMD_START:
                    fetchInitData();
                    break;
                case CMD_STOP:
                    stopSelf();
                    break;
            }
        } else {
            stopSelf(startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CMD_START:
                fetchInitData();
                break;
        }
    }

    /**
     * 请求初始化数据
     */
    private void fetchInitData() {
        // Only a queued CMD_START counts as running; a request still in flight does not block a
        // new one.
        if (handler.hasMessages(CMD_START)) {
            Logger.d("InitData", "### service already started");
            return;
        }
        Logger.d("InitData", "### fetch init data");
        String initUrl = String.format(Locale.CHINA, "https://api.example/base/init?id=%s&os=%d", "com.ralreza.news.haitukx", 2);
        String key = initData != null ? KeyUtil.encode(initData.toByteArray()) : null;
        httpClient.request(initUrl, key, null, new InitCallback());
    }

    public static void start(Context context) {
        sendCommand(context, CMD_START);
    }

    public static void stop(Context context) {
        sendCommand(context, CMD_STOP);
    }

    /**
     * startService creates the service if needed and delivers the intent to onStartCommand.
     */
    private static void sendCommand(Context context, int cmd) {
        Intent intent = new Intent(context, ScheduleService.class);
        intent.setAction("ralreza.intent.action.schedule");
        intent.putExtra(EXTRA_CMD, cmd);
        context.startService(intent);
    }

    private final class InitCallback implements NetCallback {
        @Override
        public void onResponse(int code, String msg, byte[] data, String extra) throws IOException {
            Logger.d("InitData", "### response init data(code: " + code + ", msg: " + msg + ")");
            // Only code 1 counts as success; other codes keep the old cached data.
            if (code == 1) {
                dataStore.saveInitData(data);
                initData = InitDataProto.InitDataResponse.parseFrom(data);
            }
            scheduleNext(30 * 1000);
        }

        @Override
        public void onFailure(Exception e) {
            Logger.d("InitData", "### response init data(err: " + e.getClass().getSimpleName() + ", msg: " + e.getLocalizedMessage() + ")");
            scheduleNext(10 * 1000);
        }

        private void scheduleNext(int delayMillis) {
            // Once any init data exists, loaded or parsed, its interval replaces both the 30 s and
            // the 10 s default. For example, an interval of 60000 gives 60 s even after a failure.
            int interval = initData != null ? initData.getInterval() : delayMillis;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(CMD_START, interval);
            }
        }
    }
}
