/*
 * Stand-in for the Umeng push SDK's PushAgent: keeps the device's alias of each alias type in
 * memory (an exclusive alias replaces the earlier one of its type) and reports every call as done
 * through its callback, at once.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent sInstance;
    private final Map<String, String> mAliases = new HashMap<>();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void addExclusiveAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        String old = mAliases.put(aliasType, alias);
        callBack.onMessage(true, "alias " + alias + " set for type " + aliasType
                + (old != null && !old.equals(alias) ? ", replacing " + old : ""));
    }

    public void removeAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean removed = alias.equals(mAliases.get(aliasType));
        if (removed) {
            mAliases.remove(aliasType);
        }
        callBack.onMessage(true, removed ? "alias " + alias + " removed from type " + aliasType
                : "alias " + alias + " was not set for type " + aliasType);
    }
}
