/*
 * Shared constants for the app's HTTP backend: each endpoint is built by appending a path to
 * REQUEST_API_URL, and the two int codes are shared across activities, LOGIN being the result a
 * LoginActivity reports when the page calls back().
 */
package com.nortevio.uiframe;

public class Constants {

    public static final String REQUEST_API_URL = "http://api-gateway.example/report-api/";

    public static final String UPLOAD_MORE_PICTURE = REQUEST_API_URL + "upload/moreImage.html";
    public static final String UPLOAD_ONE_PICTURE = REQUEST_API_URL + "upload/oneImage.html";
    public static final String UPLOAD_PICTURE = REQUEST_API_URL + "upload/updateIcon.html";


    public static final int LOGIN = -100;
    public static final int EXIT = 100;


    /**
     * Builds a user endpoint by formatting, e.g. "login" gives REQUEST_API_URL +
     * "user/login.html".
     */
    public static String getMethodUrl(String method) {
        return String.format("%suser/%s.html", REQUEST_API_URL, method);
    }

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

}
