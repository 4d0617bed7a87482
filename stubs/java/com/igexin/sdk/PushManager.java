/*
 * Stand-in for the push SDK's PushManager, which no registry serves. It makes a client id when
 * initialised and gives it back; no push messages are received.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The id made by initialize, null before it. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }
}
