/*
 * A ListView that runs its touch events through a GestureDetector, so that a horizontal fling is
 * reported to an optional OnMyToutchListener as a left or right swipe, while other movement still
 * reaches the list. Each constructor builds its own detector around an inner OnGestureListenerEx,
 * whose callbacks read the list's geometry and the listener field set through
 * setOnMyToutchListener. Because the detector consumes the down event, the inner class itself
 * marks the touched row pressed and opens its context menu on long press.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class GestureListView extends ListView {

    private GestureDetector mLvDetector;
    private Context mContext;

    public GestureListView(Context context){
        super(context);
        mLvDetector=new GestureDetector(context,new OnGestureListenerEx());
        mContext=context;
    }
    public GestureListView(Context context, AttributeSet attrs){
        super(context,attrs);
        mLvDetector=new GestureDetector(context,new OnGestureListenerEx());
        mContext=context;
    }

    public GestureListView(Context context, AttributeSet attrs,int defStyle){

        super(context,attrs,defStyle);
        mLvDetector=new GestureDetector(context,new OnGestureListenerEx());
        mContext=context;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // The detector sees every event first; when it returns true (the down event or a
        // qualifying fling) the method returns here and ListView.onTouchEvent never gets that
        // event.
        if(mLvDetector.onTouchEvent(ev)){

            return true;

        }

        return super.onTouchEvent(ev);
    }

    public void setOnMyToutchListener(OnMyToutchListener l){
        m_OnMyToutchListener=l;
    }
    private OnMyToutchListener m_OnMyToutchListener=null;

    private class OnGestureListenerEx implements GestureDetector.OnGestureListener{
        private static final int SWIPE_MIN_DISTANCE=120;
        private static final int SWIPE_THRESHOLD_VELOCITY=200;

        @Override
        public boolean onDown(MotionEvent e){
            // pointToPosition returns an adapter position, so subtracting the first visible
            // position gives the child index, e.g. position 12 with 10 as first visible is child
            // 2.
            int pos=pointToPosition((int)e.getX(),(int)e.getY());
            if(pos!=INVALID_POSITION){
                View v=getChildAt(pos-getFirstVisiblePosition());
                if(v!=null) v.setPressed(true);
            }
            // Returning true keeps the detector tracking the gesture so that the later fling and
            // long-press callbacks can fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY){
            boolean bRet=false;
            try{
                // Distance is in pixels and velocity in pixels per second: a fling from x=400 to
                // x=250 at -800 px/s moves 150, which is more than 120, and counts as left.
                if(e1.getX()-e2.getX()>SWIPE_MIN_DISTANCE&&Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY) {
                    Log.i("GestureDemo", "ListView left");
                    bRet = true;
                    if(m_OnMyToutchListener!=null)
                    {
                        m_OnMyToutchListener.onToutch2Left();
                    }
                }
                else if(e2.getX()-e1.getX()>SWIPE_MIN_DISTANCE&&Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY)
                {
                    Log.i("GestureDemo", "ListView right");
                    bRet = true;
                    if(m_OnMyToutchListener!=null)
                    {
                        m_OnMyToutchListener.onToutch2Right();
                    }
                }


            }catch(Exception e){
                Log.e("lbg","catch error");
                e.printStackTrace();
                bRet = false;
            }
            return bRet;
        }

        @Override
        public void onLongPress(MotionEvent e){
            System.out.println("Listview long press");

            int pos=pointToPosition((int)e.getX(),(int)e.getY());
            if(pos!=INVALID_POSITION)
            {
                // Same adapter-position to child-index conversion as in onDown; a row scrolled off
                // screen gives null and no menu is shown.
                View v=getChildAt(pos-getFirstVisiblePosition());
                if(v!=null) showContextMenuForChild(v);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY){
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e){
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e){
            return false;
        }

    }

}
