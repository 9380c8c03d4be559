package com.ralreza.library.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that hands its messages to a listener; without one they are dropped.
 */
public class YHandler extends Handler {

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    /**
     * Set and cleared from any thread while messages arrive on the main thread, hence volatile.
     */
    private volatile MessageListener listener;

    public YHandler() {
        super(Looper.getMainLooper());
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /**
     * Drops the listener and the pending messages of what.
     */
    public void release(int what) {
        removeListener();
        // Only messages of that what are removed. Other whats and posted runnables stay, and are
        // then dropped at delivery since the listener is gone.
        removeMessages(what);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once into a local, so a removeListener on another thread between the check and the
        // call cannot give a null.
        MessageListener l = listener;
        if (l != null) {
            l.handleMessage(msg);
        }
    }
}
