/*
 * Holds one process-wide Volley request queue behind static methods. init() must run first, and it
 * builds the queue only on its first call; later calls are ignored, so the first Context passed is
 * the one used. getRequestQueue() and addRequest() throw IllegalStateException until init() has
 * run, while the instance methods act on the same static queue.
 */
package hk.m4s.healthRecords.util;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求的二次封装
 *
 * 使用前必须先执行init()
 * 1.添加请求使用addRequest()
 * 2.停止请求使用cachall()
 * 3.所有请求应统一添加一个TAG，用于统一管理
 */
public class MyVolley
{
    private static final int RATE = 8;

    private static final String TAG = "MyVolley";

    private static RequestQueue mRequestQueue;
    private static MyVolley instance;

    private MyVolley(Context context)
    {

        mRequestQueue = Volley.newRequestQueue(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int MemClass = am.getMemoryClass();
        int cacheSize = MemClass / RATE;
    }

    public static void init(Context context)
    {
        if (instance == null)
        {
            instance = new MyVolley(context);
        }
    }

    public static RequestQueue getRequestQueue()
    {
        // Checks the instance rather than the queue, because the constructor is what assigns the
        // static queue.
        throwIfNotInit();
        return mRequestQueue;
    }

    /**
     * 添加请求
     *
     * @param req
     */
    public static void addRequest(Request<?> req)
    {
        getRequestQueue().add(req);
    }

    /**
     * 判断MyVolley类是否已初始化
     */
    private static void throwIfNotInit()
    {
        if (instance == null)
        {
            throw new IllegalStateException("MyVolley尚未初始化，在使用前应该执行init()");
        }
    }

    /**
     * 停止请求
     *
     * @param tag 定义的请求名
     */
    public void cachall(String tag)
    {
        // Cancels every pending request whose tag equals the given tag, so requests must be tagged
        // when added to be stopped here.
        mRequestQueue.cancelAll(tag);

    }

    public void notifyVolley()
    {
        mRequestQueue.notify();
    }

}
