package com.torlavia.newpartybuild.base;

import android.os.Environment;

/**
 * App-wide constants: the app's folder on external storage and the page indexes that RefreshPage
 * events carry.
 */
public class Constant {

    /**
     * Read once when the class loads. The folder itself is not created here.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/newpartybuild/";

    public static final int HOME_PAGE = 0;
    public static final int ORG_PAGE = 1;
    public static final int ADMIN_PAGE = 3;
    public static final int USER_PAGE = 4;
}
