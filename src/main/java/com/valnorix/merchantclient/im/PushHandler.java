/*
 * Runs on the Looper the PushClient singleton was created on and turns queued push messages into
 * listener calls. PUSH_STATUS passes arg1 on as a status, and PUSH_PAYLOAD is parsed from JSON and
 * routed by its event name; other message types are ignored.
 */
package com.valnorix.merchantclient.im;

import android.os.Handler;
import android.os.Message;

final class PushHandler extends Handler {
    final PushClient pushClient;

    PushHandler(PushClient pushClient) {
        this.pushClient = pushClient;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (PushClient.listener != null) {
            if (msg.what == PushClient.PUSH_STATUS) {
                PushClient.listener.onStatus(msg.arg1);
            } else if (msg.what == PushClient.PUSH_PAYLOAD) {
                String str = msg.obj.toString();
                // Text that does not parse yields null, and the message is dropped.
                PushMessage pm = PushClient.gson.fromJsonWithNoException(str, PushMessage.class);
                if (pm == null) {
                    return;
                }
                if ("pushPush".equals(pm.event)) {//收到消息
                    // Only code 0 reaches onMessage; a pushPush event with any other code or no
                    // data object is ignored.
                    if (PushClient.listener != null && pm != null && pm.payload != null && pm.payload.code == 0) {
                        PushClient.listener.onMessage(pm.payload.data);
                    }
                } else if ("connectFailPush".equals(pm.event)) {//连接失败
                    if (PushClient.listener != null) {
                        PushClient.listener.onConnectionChanged(false);
                    }
                } else if ("connectPush".equals(pm.event)) {//连接成功
                    if (PushClient.listener != null) {
                        PushClient.listener.onConnectionChanged(true);
                    }
                }
            }
        }
    }
}
