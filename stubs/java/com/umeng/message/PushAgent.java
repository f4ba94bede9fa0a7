// Stand-in for the Umeng push SDK's PushAgent: holds the app's custom-message handler. No push
// connection exists here, so no message is ever delivered to it.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private UmengMessageHandler messageHandler;

    private PushAgent() {
    }

    /**
     * The context is not touched: callers may pass an activity that is not attached yet.
     */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }
}
