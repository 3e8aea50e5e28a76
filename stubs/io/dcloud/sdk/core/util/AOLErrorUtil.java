// Stand-in for io.dcloud.sdk.core.util.AOLErrorUtil (DCloud ad-loader core): the message for an
// ad-loader error code.
package io.dcloud.sdk.core.util;

public class AOLErrorUtil {
    public static String getErrorMsg(int code) {
        switch (code) {
            case -5008:
                return "ad not ready";
            case -5014:
                return "container is null";
            default:
                return "error " + code;
        }
    }
}
