package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the push SDK: no push service here. A run plays the service by sending the app's
 * push broadcast; this keeps what the app asks of the service.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public Context context;
    public String lastFeedback;

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Only keeps the context; Getui's SDK starts its push service here.
     */
    public void initialize(Context context) {
        this.context = context;
    }

    /** Keeps the receipt as "taskid/messageid/actionid"; it is sent once the service is started. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        lastFeedback = taskid + "/" + messageid + "/" + actionid;
        return this.context != null;
    }
}
