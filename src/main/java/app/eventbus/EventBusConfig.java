/*
 * Holds the options for an event bus and resolves the logger and main-thread support from them.
 * getLogger falls back to Logger.Default. getMainThreadSupport builds a looper-based support only
 * on Android when a main looper is available, and otherwise returns null.
 */
package app.eventbus;

import android.os.Looper;

import app.lib.eventbus.env.AndroidEnv;
import app.lib.eventbus.meta.Subscription;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * EventBus的配置项
 *
 */
public class EventBusConfig {

    /**
     * 默认线程池,在没有指定executor的情况下使用这个executor
     */
    public static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    public Logger logger;

    public MainThreadSupport mainThreadSupport;

    public List<Subscription> indexes;

    public boolean strictMethodVerification;

    public boolean ignoreGeneratedIndex;

    public boolean logSubscriberExceptions = true;

    public boolean logNoSubscriberMessages = true;

    public boolean sendNoSubscriberEvent = true;

    public boolean throwSubscriberExceptions;

    public boolean sendSubscriberExceptionEvent = true;

    public boolean eventInheritance = true;

    /**
     * By default every config shares one cached thread pool, so buses that keep the default run
     * their tasks on the same threads.
     */
    public ExecutorService executorService = DEFAULT_EXECUTOR;

    /**
     * Returns Object rather than Looper. A RuntimeException from Looper.getMainLooper becomes
     * null, so callers can test for absence instead of catching.
     */
    public static Object getMainLooper() {
        try {
            return Looper.getMainLooper();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Logger getLogger(){
        if (logger != null){
            return logger;
        }else {
            return Logger.Default.get();
        }
    }

    /**
     * A support set explicitly wins. Otherwise each call creates a new LooperSupport, so repeated
     * calls return different objects.
     */
    public MainThreadSupport getMainThreadSupport(){
        if (mainThreadSupport != null){
            return mainThreadSupport;
        }else if (AndroidEnv.isAndroid()){
            Object looper = getMainLooper();
            return looper != null ? new MainThreadSupport.LooperSupport((Looper) looper) : null;
        }else {
            return null;
        }
    }
}
