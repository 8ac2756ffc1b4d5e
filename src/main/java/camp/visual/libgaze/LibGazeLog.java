/*
 * Passes tagged debug and info messages straight to android.util.Log's d and i levels.
 */
package camp.visual.libgaze;

import android.util.Log;

/**
 * The library's logging, over android.util.Log.
 */
public class LibGazeLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
