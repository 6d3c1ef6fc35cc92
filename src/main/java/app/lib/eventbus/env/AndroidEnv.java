package app.lib.eventbus.env;

/**
 * Tells whether the Android framework is there.
 */
public final class AndroidEnv {

    /**
     * True when android.os.Looper can be loaded, that is on a device or under Robolectric.
     */
    public static boolean isAndroid() {
        try {
            // Loading by name keeps a hard link to the Android class out, so this also runs on a
            // plain JVM.
            Class.forName("android.os.Looper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
