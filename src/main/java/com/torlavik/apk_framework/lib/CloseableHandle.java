package com.torlavik.apk_framework.lib;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, readers and sockets; a null one is passed over and a failing one closes quietly.
 */
public class CloseableHandle {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // The failure is only logged; the caller goes on as if it closed.
                Debug.log(e);
            }
        }
    }
}
