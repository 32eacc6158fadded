/*
 * Builds each server endpoint by appending a fixed path to one base address. The base is read
 * once, when the class loads, so a property set later has no effect.
 */
package com.torlavia.newpartybuild.net;

/**
 * Server addresses; all are built on the base address from the system property
 * newpartybuild.server.
 */
public class NetUrl {

    /**
     * Paths are appended without a separator, so the base must end in "/"; the fallback does.
     */
    public static final String BASE_URL = System.getProperty("newpartybuild.server", "http://127.0.0.1:8080/");

    public static final String domain = android.net.Uri.parse(BASE_URL).getHost();

    public static final String LOGIN = BASE_URL + "app/login";
    public static final String LOGIN_STATUS = BASE_URL + "app/loginStatus";
    public static final String RELOGIN = BASE_URL + "app/reLogin";
    /**
     * Ends in "?" so callers append query parameters straight after it.
     */
    public static final String DOWNLOAD_PIC = BASE_URL + "app/downloadPic?";
    public static final String HOME = BASE_URL + "app/home/index";
    public static final String ORG = BASE_URL + "app/org/index";
    public static final String ADMIN = BASE_URL + "app/partyAdmin/index";
    public static final String USER = BASE_URL + "app/partyUser/index";
    public static final String getTitle = BASE_URL + "app/title/getTitle";
    public static final String UPLOAD_INFO = BASE_URL + "app/meeting/uploadInfo";
    public static final String FILE_LIST = BASE_URL + "app/partyUser/fileList";
}
