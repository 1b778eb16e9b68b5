// Stand-in for Umeng push (com.umeng.message, not served by any registry): no push service; alias
// calls report success through their callback.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        // Answered at once; real Umeng answers only after its server replies.
        callBack.onMessage(true, "");
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        callBack.onMessage(true, "");
    }
}
