// Stand-in for the XG push service: only binds an account to this device.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    /** Keeps the account bound for this device in the "XGPushManager" preferences, key "account". */
    public static void bindAccount(Context context, String account) {
        // No push service is contacted, so no pushes arrive.
        context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE)
                .edit().putString("account", account).apply();
    }
}
