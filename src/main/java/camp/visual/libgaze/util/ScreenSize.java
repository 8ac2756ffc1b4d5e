/*
 * Reads the default display's full pixel size and keeps its width, height, and their larger and
 * smaller values in public fields, which stay zero until setScreenSize runs.
 */
package camp.visual.libgaze.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSize {

    public int screenWidth;
    public int screenHeight;
    /**
     * Unlike width and height, these two do not depend on orientation.
     */
    public int longScreenSize;
    public int shortScreenSize;



    public void setScreenSize(Context context){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Below API 30 (R) the default display is read through WindowManager; from 30 on,
        // through DisplayManager.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        }else{
            DisplayManager dm = context.getSystemService(DisplayManager.class);
            dm.getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(displayMetrics);
        }
        // Width and height follow the current rotation, so a 1080x2340 portrait screen reads
        // 2340x1080 in landscape.
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        // Both orientations give long 2340 and short 1080; equal sides take the else branch with
        // the same result.
        if(screenWidth > screenHeight){
            longScreenSize = screenWidth;
            shortScreenSize = screenHeight;
        }else{
            longScreenSize = screenHeight;
            shortScreenSize = screenWidth;
        }
    }
}
