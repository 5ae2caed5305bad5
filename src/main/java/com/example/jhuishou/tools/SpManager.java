/*
 * Lazily created singleton that reads, writes and removes string values in the private
 * SharedPreferences file jhuishou, fetched from the application context on every call.
 */
package com.example.jhuishou.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.jhuishou.MyApplication;

public class SpManager {

    private static SpManager instance;

    public static SpManager getInstance() {
        if (instance == null) {
            instance = new SpManager();
        }
        return instance;
    }

    private SharedPreferences getSp() {
        return MyApplication.getContext().getSharedPreferences("jhuishou", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // Gives null when the key was never saved.
        return getSp().getString(key, null);
    }

    public void save(String key, String value) {
        // apply writes to disk asynchronously, but get sees the new value at once.
        getSp().edit().putString(key, value).apply();
    }

    public void delete(String key) {
        getSp().edit().remove(key).apply();
    }
}
