// Stand-in for the Umeng push SDK's UmengMessageHandler: the callback the app subclasses to react
// to custom push messages. The base handling does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
