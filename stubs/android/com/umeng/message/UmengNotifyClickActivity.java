// Stand-in for Umeng push (com.umeng.message, not served by any registry): the base activity that
// vendor push clicks open; no push arrives, so onMessage is only called by subclasses.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {

    public void onMessage(Intent intent) {
    }
}
