/*
 * Bridge object that holds the normal H5 activity passed to its constructor.
 */
package com.torlavik.apk_framework.h5;

import com.torlavik.apk_framework.base.BaseNormalH5Activity;

public class H5Bridge  {

    private BaseNormalH5Activity activity;

    public H5Bridge(BaseNormalH5Activity activity){
        this.activity = activity;
    }


}
