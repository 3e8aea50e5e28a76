// Stand-in for com.sigmob.windad.OnInitializationListener (Sigmob ad SDK): the answer to SDK init.
package com.sigmob.windad;

public interface OnInitializationListener {
    void onInitializationSuccess();

    void onInitializationFail(String error);
}
