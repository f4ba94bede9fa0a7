// Stand-in for the Umeng update SDK's UmengUpdateAgent: the app-update check service. There is no
// update server here, so a check only logs and never offers an update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check skipped: no update service");
    }
}
