/*
 * Contract for objects that hand out a single value, typed as Object.
 */
package com.torlavik.apk_framework.lib;

public interface Value {
    Object getValue();
}
