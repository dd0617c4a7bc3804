/*
 * Reports the screen as Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, judged from
 * the default display's pixel width and height.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.milarix.uiengine.Gdx;

public class ScreenOrientation {
    
    public static int getScreenOrientation(){
        // Portrait is returned when Gdx.cntx or its application context is null.
        int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        
        if(Gdx.cntx != null){
            
            Context context = (Context) Gdx.cntx.getApplicationContext();
            
            if(context != null){
                currentOrientation = context.getResources().getConfiguration().orientation;
                
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager service = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                service.getDefaultDisplay().getMetrics(dm);
                
                // Width below height means portrait and anything else landscape, so 1080x1920
                // gives portrait while a square 1200x1200 display gives landscape.
                if(dm.widthPixels < dm.heightPixels){
                    currentOrientation = Configuration.ORIENTATION_PORTRAIT;
                }else{
                    currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
                }
            }
        }
        
        
        return currentOrientation;
    }
}
