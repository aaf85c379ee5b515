/*
 * Callback that receives a CompleteResult when an asynchronous operation finishes.
 */
package com.torlavik.apk_framework.event;

import java.io.Serializable;

public interface OnEventComplete extends Serializable {

    void complete(CompleteResult result);

}
