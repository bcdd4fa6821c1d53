/*
 * Wraps the private "m4s" SharedPreferences file with one shared editor. The putVal() overloads
 * only stage values, which reach storage when commit() runs, and the getters read stored values
 * with fixed defaults.
 */
package hk.m4s.healthRecords.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp工具类
 */
public class SpUtil {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * 上下文
     */
    private Context context;

    public SpUtil(Context context) {
        this.context = context;
        sp = this.context.getSharedPreferences("m4s", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void putVal(String key, String val) {
        editor.putString(key, val);
    }

    public void putVal(String key, boolean val) {
        editor.putBoolean(key, val);
    }

    public void putVal(String key, int val) {
        editor.putInt(key, val);
    }

    public String getString(String key) {
        // A missing key yields null here, 0 from getInt() and false from getBool(), so a stored 0
        // or false looks the same as an absent key.
        return sp.getString(key, null);
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public Boolean getBool(String key) {
        return sp.getBoolean(key, false);
    }

    public void commit() {
        // Writes synchronously on the calling thread, and staged values are not visible to the
        // getters until then.
        editor.commit();
    }


}
