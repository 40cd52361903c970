/*
 * Draws horizontal rules behind an editable text field, one line height apart starting at the
 * first line's baseline, in the lineColor attribute's color or red by default.
 */
package com.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brimelor.diabetes.R;

public class LinedEditText extends EditText
{
	private Paint mPaint;
	private int mLineColor = -1;
	
	public LinedEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	        // Only attributes actually set in the XML are visited, so an absent lineColor leaves
	        // mLineColor at -1.
	        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinedEditText);
		final int count = a.getIndexCount();
		for (int i = 0; i < count; i++)
		{
		    final int attr = a.getIndex(i);
		    switch (attr)
		    {
		    case R.styleable.LinedEditText_lineColor:
			mLineColor = a.getInt(attr, 0);
			break;
		    }
		}
		a.recycle();
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		if (mLineColor == -1)
		    mPaint.setColor(Color.RED);
		else
		    mPaint.setColor(mLineColor);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Rect r = new Rect();
		
		int baseLine = getLineBounds(0, r);
		int lineHeight = getLineHeight();
		// Rules cover all text lines or the full view height, whichever needs more; a 400-pixel
		// view with 40-pixel lines and two text lines gets 10.
		final int count = Math.max(getLineCount(), getHeight()/lineHeight);
		for (int i = 0; i < count; i++)
		{
		    int y = baseLine + i*lineHeight;
		    canvas.drawLine(r.left, y, r.right, y, mPaint);
		}

		// Drawing the rules first lets the text paint over them.
		super.onDraw(canvas);
	}
}
