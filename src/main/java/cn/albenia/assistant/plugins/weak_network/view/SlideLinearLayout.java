/*
 * A LinearLayout whose content can be dragged horizontally, with its scroll offset clamped between
 * 0 and twice a width taken from the screen width minus 24 dp. onInterceptTouchEvent watches each
 * gesture and takes it over once the finger has moved mostly sideways by more than 50 px. After
 * that, onTouchEvent scrolls by each move's x delta. The two handlers share the press point, lastX
 * and the canChange/canMove flags, and both reset the flags on up or cancel. computeScroll steps
 * any running Scroller animation through the same clamped myScrollTo.
 */
package cn.albenia.assistant.plugins.weak_network.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.albenia.assistant.plugins.weak_network.utils.DataUtils;

public class SlideLinearLayout extends LinearLayout {

    private Scroller mScroller;
    private float lastX=0;
    private boolean canChange=true;
    private float oldX, oldY;
    private int width;
    private boolean canMove=false;

    public SlideLinearLayout(Context context) {
        super(context);
        init();
    }
    public SlideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public SlideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // This local shadows the field until the line after next. For example, a 1080 px display
        // at density 3 gives 1080 - 72 = 1008, so scrolling ranges over 0..2016.
        int width = wm.getDefaultDisplay().getWidth();
        width =width - DataUtils.dip2px(getContext(),24.0f);
        this.width =width;
        mScroller= new Scroller(getContext());
    }
    @Override
    public void computeScroll() {
        System.out.println("这也有调用");
        // computeScrollOffset returns true while the animation runs. postInvalidate causes another
        // draw and with it another computeScroll, repeating until the Scroller finishes.
        if(mScroller.computeScrollOffset()){
            myScrollTo(mScroller.getCurrX(),mScroller.getCurrY()) ;
            postInvalidate() ;
        }
        super.computeScroll();
    }
    public void myScrollTo(int x,int y){
        // y is ignored and the vertical offset is always set to 0.
        if(x<0) {
            x = 0;
        }
        if(x>2*width)
            x=2*width;
        scrollTo(x, 0);

    }
    public void myScorllBy(int dx){
        // dx is shrunk so that the final offset stays in range, e.g. scrollX 100 with dx -150
        // becomes dx -100, ending at 0.
        if(getScrollX()+dx<0)
            dx=-getScrollX();
        if(getScrollX()+dx>2*width)
            dx=2*width-getScrollX();
        scrollBy(dx,0);
    }
    // 拦截TouchEvent,当拦截后,将交由onTouchEvent(),在这个方法里面处理事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = false;

        int eventActionId = ev.getAction();

        float xCoordinate = ev.getX();
        float yCoordinate = ev.getY();

        switch (eventActionId) {
            case MotionEvent.ACTION_DOWN:

                // Recording the X and Y coordinates here, when we press down
                System.out.println("onInterceptTouchEvent _down");
                oldX = xCoordinate;
                oldY = yCoordinate;
                // Setting lastX at the press means the first move is measured from the press
                // point.
                lastX=xCoordinate;
                break;

            case MotionEvent.ACTION_MOVE:
                System.out.println("onInterceptTouchEvent move");
                // finding out here whether the focus is on X (To the left or right) or on Y axis (Upside or downside)

                if (canChange && ((Math.abs(xCoordinate - oldX) > Math.abs(yCoordinate - oldY)) && (Math.abs(xCoordinate - oldX) > 50))) {

                    shouldIntercept = true;
                    canChange = false;
                    canMove=true;

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                System.out.println("onInterceptTouchEvent up");
                canMove=false;
                canChange=true;

                break;
        }

        return shouldIntercept?true:super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int actionId = event.getAction();
        float xCoordinate = event.getX();
        float yCoordinate = event.getY();
        switch (actionId) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("event down");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                System.out.println("event up");
                canMove=false;
                canChange=true;
                break;
            case MotionEvent.ACTION_MOVE:
                System.out.println("event move");
                if(canMove) {
                    // A finger moving left lowers x, so the delta is positive and scrollX grows,
                    // e.g. lastX 300 and x 280 give scrollBy(20).
                    myScorllBy((int) (lastX - xCoordinate));
                    lastX = xCoordinate;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
