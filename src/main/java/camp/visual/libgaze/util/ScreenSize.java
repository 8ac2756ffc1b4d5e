package camp.visual.libgaze.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Holds the full physical display size in pixels, including system bars, plus the same size split
 * by orientation into its longer and shorter side.
 */
public class ScreenSize {

    public int screenWidth;
    public int screenHeight;
    public int longScreenSize;
    public int shortScreenSize;



    public void setScreenSize(Context context){
        int width, height;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Below API 30 the default display is read through WindowManager; from 30 on,
        // DisplayManager display 0 (the default display) is used.
        if(Build.VERSION.SDK_INT < 30){
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        }else{
            DisplayManager dm = (DisplayManager) context.getSystemService(DisplayManager.class);
            dm.getDisplay(0).getRealMetrics(displayMetrics);
        }
        this.screenWidth = width = displayMetrics.widthPixels;
        this.screenHeight = height = displayMetrics.heightPixels;
        // On a square screen both long and short sides get the height, which equals the width.
        if(width > height){
            longScreenSize = width;
            shortScreenSize = height;
        }else{
            longScreenSize = height;
            shortScreenSize = width;
        }
    }
}
