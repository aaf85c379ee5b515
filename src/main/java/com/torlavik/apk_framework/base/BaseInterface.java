package com.torlavik.apk_framework.base;

/**
 * Base of a javascript bridge: it keeps the page activity it serves.
 */
public abstract class BaseInterface {
    /**
     * The page activity that holds this bridge, kept for the bridge's life.
     */
    protected BaseInnerH5Activity activity;

    public BaseInterface(BaseInnerH5Activity activity) {
        this.activity = activity;
    }
}
