/*
 * Error codes paired with their messages for the splash adapter: the 1000xx pair covers
 * initialization and the 2000xx pairs cover loading and showing.
 */
package io.dcloud.sdk.poly.adapter.custom.bz.util;

public class BZConstants {

    /*自定义错误信息*/
    public static final int INIT_RESULT_FAIL_CODE_100001 = 100001;
    public static final String INIT_RESULT_FAIL_CODE_100001_MESSAGE = "appid is null";

    /**
     * In the splash code, 200001 marks a null activity, 200002 a null slot or empty slot id,
     * 200003 a null container and 200004 a show with no ad.
     */
    public static final int AD_REQUEST_FAIL_CODE_200001 = 200001;
    public static final String AD_REQUEST_FAIL_CODE_200001_MESSAGE = "context is null";

    public static final int AD_REQUEST_FAIL_CODE_200002 = 200002;
    public static final String AD_REQUEST_FAIL_CODE_200002_MESSAGE = "slotId is null";

    public static final int AD_REQUEST_FAIL_CODE_200003 = 200003;
    public static final String AD_REQUEST_FAIL_CODE_200003_MESSAGE = "param is null, show fail";

    public static final int AD_REQUEST_FAIL_CODE_200004 = 200004;
    public static final String AD_REQUEST_FAIL_CODE_200004_MESSAGE = "ad is null, show fail";


}
