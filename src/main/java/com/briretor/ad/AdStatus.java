/*
 * Lets callers ask whether an ad can still be shown.
 */
package com.briretor.ad;

public interface AdStatus {
    boolean isAdEnable();
}
