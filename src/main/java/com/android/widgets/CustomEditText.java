/*
 * An EditText that reports touches on its compound drawables to a DrawableClickListener and
 * selects all text on a double tap. Drawables set through either setCompoundDrawables variant are
 * kept in fields so that onTouchEvent can hit-test each touch-down point against them. A hit calls
 * the listener, turns the event into a cancel and ends handling. Other events go to a
 * GestureDetector, and the base EditText handles them when the detector does not. Each constructor
 * creates the detector, directly or through readCustomAttributes, before any touch can arrive.
 */
package com.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.widgets.DrawableClickListener.DrawablePosition;
import com.brimelor.diabetes.R;

public class CustomEditText extends EditText 
{
	private Drawable drawableRight;
	private Drawable drawableLeft;
	private Drawable drawableTop;
	private Drawable drawableBottom;
	private DrawableClickListener mClickListener;
	/**
	 * Extra pixels of slack added around a drawable's area in hit tests.
	 */
	public int fuzz = 3;


	/**
	 * LEFT needs non-empty bounds and then checks x only: any x below bounds.right + fuzz counts.
	 * RIGHT is measured from the view's edges. For example, with width 400, a 48-wide drawable,
	 * paddingRight 10 and fuzz 3, x must lie in 349..393 and y must lie within the vertical
	 * padding, widened by 3 on each side. TOP and BOTTOM never match.
	 */
	private boolean isWithinDrawableBounds(DrawablePosition pos, int x, int y)
	{
	 boolean touched = true;
	 if (pos == DrawablePosition.LEFT) 
	 {
	  Rect bounds = drawableLeft.getBounds();
	  if (bounds.left < bounds.right && bounds.top < bounds.bottom) // in case no width or height is specified
	   touched = x < bounds.right + fuzz;
	  else
	   touched = false;
	 }
	 else if (pos == DrawablePosition.RIGHT) 
	 {
	  Rect bounds = drawableRight.getBounds();
	 
	  touched = x >= (this.getWidth() - bounds.width()-fuzz)
	    && x <= (this.getWidth() - this.getPaddingRight()+fuzz)
	    && y >= (this.getPaddingTop()-fuzz)
	    && y <= ((this.getHeight() - this.getPaddingBottom())+fuzz);
	 }
	 else if (pos == DrawablePosition.TOP) 
	 {
	  touched = false;
	 }
	 else if (pos == DrawablePosition.BOTTOM) 
	 {
	  touched = false;
	 }
    return touched;
	}

	@Override
	protected void finalize() throws Throwable 
	{
		drawableRight = null;
		drawableBottom = null;
		drawableLeft = null;
		drawableTop = null;
		super.finalize();
	}
	
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
	    // A null argument leaves the previously stored drawable in place, so later hit tests still
	    // see it even though the base class clears that side.
	    if(right != null)
	    	drawableRight = right;
	    
	    if(left != null)
	    	drawableLeft = left;
	    
	    if(top != null)
	    	drawableTop = top;
	    
	    if(bottom != null)
	    	drawableBottom = bottom;
	    
	    super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
	    if(right != null)
	    	drawableRight = right;
	    
	    if(left != null)
	    	drawableLeft = left;
	    
	    if(top != null)
	    	drawableTop = top;
	    
	    if(bottom != null)
	    	drawableBottom = bottom;
	    
	    super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}


	public void setDrawableClickListener(DrawableClickListener listener) 
	{
	    this.mClickListener = listener;
	}

	/**
	 * Coordinates of the latest ACTION_DOWN, truncated to whole pixels.
	 */
	private int actionX, actionY;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    switch(event.getAction()) 
	    {
	        case MotionEvent.ACTION_DOWN:
	            actionX = (int) event.getX();
	            actionY = (int) event.getY();
	            Log.d("Robin CustomEditText", "Touch received x,y:" + Integer.toString(actionX) + "," + Integer.toString(actionY));
	            // Positions are tried in the order bottom, top, left, right, and the first hit
	            // wins. Since TOP and BOTTOM never match, LEFT takes precedence over RIGHT when a
	            // touch fits both. A hit rewrites the event to ACTION_CANCEL and returns false, so
	            // neither the detector nor the base EditText processes this press.
	            if (mClickListener != null && drawableBottom != null && isWithinDrawableBounds(DrawablePosition.BOTTOM, actionX, actionY)) 
	            {
	                mClickListener.onClick(DrawablePosition.BOTTOM, getTag());
	                event.setAction(MotionEvent.ACTION_CANCEL);
	                return false;
	            }
	            if (mClickListener != null && drawableTop != null && isWithinDrawableBounds(DrawablePosition.TOP, actionX, actionY)) 
	            {
	                mClickListener.onClick(DrawablePosition.TOP, getTag());
	                event.setAction(MotionEvent.ACTION_CANCEL);
	                return false;
	            }
	            if (mClickListener != null && drawableLeft != null && isWithinDrawableBounds(DrawablePosition.LEFT, actionX, actionY)) 
	            {
	                mClickListener.onClick(DrawablePosition.LEFT, getTag());
	                event.setAction(MotionEvent.ACTION_CANCEL);
	                return false;
	            }
	            if (mClickListener != null && drawableRight != null && isWithinDrawableBounds(DrawablePosition.RIGHT, actionX, actionY)) 
	            {
	                mClickListener.onClick(DrawablePosition.RIGHT, getTag());
	                event.setAction(MotionEvent.ACTION_CANCEL);
	                return false;
	            }
	            break;
	    }
	    
	    //Check if we have a double tap ?
   		boolean result = false;
   		
   		// Only events that hit no drawable reach the detector. If it reports the event handled,
   		// the base EditText skips it. Otherwise normal cursor and focus handling runs.
   		if (doubleTapDetector.onTouchEvent(event))
   		{
   			result = true;
   		}
   		else
   		{
   			Log.d("Robin CustomEditText", "Touch was not inbound drawable");
   			
   			result = super.onTouchEvent(event);
   		}

   		return result;	  
	}

	public CustomEditText(Context context)
	{
	    super(context);
	    doubleTapListener = new DoubleTapListener();
	    doubleTapDetector = new GestureDetector(doubleTapListener);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) 
	{
	    super(context, attrs, defStyle);
	    readCustomAttributes(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
	    readCustomAttributes(context, attrs);
	}
	
	public static final String SELECT_ALL = "select_all";
	/**
	 * Only the SELECT_ALL mode triggers any action on a double tap.
	 */
	public String mDoubleTapMode = SELECT_ALL;
	Boolean mSelectOnFocus = false;
	
	public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
	    public boolean onDoubleTap(MotionEvent e) 
		{
			if (mDoubleTapMode.compareTo(SELECT_ALL) == 0)
			{	            
				// selectAll is posted to a Handler so that it runs on a later pass of the message
				// loop rather than inside the gesture callback.
				Handler handler = new Handler() 
				{
					@Override
					public void handleMessage(Message msg) 
					{
						selectAll();
		           }
				};
				handler.sendEmptyMessage(0);
			}

			// Returning false leaves the double tap unconsumed by this listener.
			return false;
	    }
	}
	
	GestureDetector doubleTapDetector; 
	private DoubleTapListener doubleTapListener;
	
	private void readCustomAttributes(Context context, AttributeSet attrs)
	{
		  TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);

		  int attributeCount = typedArray.getIndexCount();
		  for (int i = 0; i < attributeCount; i++)
		  {
		      int attr = typedArray.getIndex(i);
		      switch (attr)
		      {
		      	// getIndex yields the position within R.styleable.CustomEditText, so 0 is the
		      	// first attribute declared in that styleable.
		      	case 0:
		      		mSelectOnFocus = typedArray.getBoolean(attr, false);
		      		break;
		      }
		  }

		  // The TypedArray is returned to the pool here and must not be read afterwards.
		  typedArray.recycle();
		  
		  doubleTapListener = new DoubleTapListener();
		  doubleTapDetector = new GestureDetector(doubleTapListener);
	}
}
