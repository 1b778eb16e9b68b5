/*
 * Stand-in for the CCI WebRTC media SDK (com.cci.webrtcsdk), which no registry serves: the
 * callback that receives one connection-statistics sample.
 */
package com.cci.webrtcsdk;

public interface ConnectionStatsCallBack {
    void onSuccess(CallStat callStat);

    void onFailure(String error);
}
