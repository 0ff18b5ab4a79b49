/*
 * Turns single taps on a RecyclerView into item callbacks. A GestureDetector recognises a finished
 * single tap, and the intercept hook finds the child under the touch and passes it, with its
 * adapter position, to the supplied OnItemTapListener. The other two touch hooks do nothing.
 */
package bradezo.number.coloring;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GestureTapListener implements RecyclerView.OnItemTouchListener
{
    private OnItemTapListener listener;
    GestureDetector gestureDetector;
    public GestureTapListener(Context context,final OnItemTapListener tapListener)
    {
        listener=tapListener;
        gestureDetector= new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return (true);
            }
        });
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {
        // not use for pick event !!
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
        // not use for pick event
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every intercepted event but returns true only for the up event that
        // ends a single tap. Downs and drags return false, so the list still scrolls.
        if(childView!=null && listener!=null && gestureDetector.onTouchEvent(e))
        {
            listener.onItemTap(childView,rv.getChildAdapterPosition(childView));
            return(true);
        }
        return(false);
    }
    public interface OnItemTapListener
    {
        void onItemTap(View view,int position);
    }

}
