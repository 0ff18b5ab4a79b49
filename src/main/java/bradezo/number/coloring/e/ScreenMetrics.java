/*
 * Caches the default display's metrics on the first initMetrics call. Later calls and getMetrics
 * return that same object, and getMetrics returns null until initMetrics has run.
 */
package bradezo.number.coloring.e;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {

    private static DisplayMetrics metrics;
    
    public static DisplayMetrics getMetrics(){
    	return metrics;
    }

    public static DisplayMetrics initMetrics(WindowManager wm){
    	if(metrics == null){
        	metrics = new DisplayMetrics();
        	wm.getDefaultDisplay().getMetrics(metrics);
        	if(Build.MODEL.equals("Kindle Fire")){
        		metrics.heightPixels -= 20;
        	}
        	
    	}
    	return metrics;
    }

}
