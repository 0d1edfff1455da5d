package com.lanterio.service.data.model;

/**
 * Callbacks for app check, operator info and activation events.
 */
public abstract class AppListener {
    public abstract void onAppCheckComplete();

    /**
     * Each error callback receives a numeric code and a caption together with the exception
     * accompanying that failure.
     */
    public abstract void onAppCheckError(int code, String caption, Exception e);

    public abstract void onOperatorInfoComplete();

    public abstract void onOperatorInfoError(int code, String caption, Exception e);


    /**
     * Activation is success
     */
    public abstract void activationDone();

    /**
     * Activation was aborted.
     */
    public abstract void activationAbort();

    public abstract void forceUpdateVersion(String releaseNote, String url);

    public abstract void connectionError();
}
