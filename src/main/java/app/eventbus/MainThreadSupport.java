package app.eventbus;

import android.os.Looper;

/**
 * Tells whether the calling thread is the main thread.
 */
public interface MainThreadSupport {

    boolean isMainThread();

    /**
     * The main thread is the one running the given Looper.
     */
    class LooperSupport implements MainThreadSupport {

        private final Looper looper;

        public LooperSupport(Looper looper) {
            this.looper = looper;
        }

        @Override
        public boolean isMainThread() {
            // Looper.myLooper() is null on a thread without a looper, so such a thread never
            // counts as main.
            return looper == Looper.myLooper();
        }
    }

}
