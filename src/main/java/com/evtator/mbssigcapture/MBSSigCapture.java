/*
 * Captures a signature drawn by finger. Touch events build the current stroke in _path, and when
 * the finger lifts that stroke moves into _lstPaths. onDraw paints finished strokes blue and the
 * stroke in progress green. The finished strokes and the drawn flag go through a Bundle so they
 * survive state save and restore. getImageAsByteArray renders the view to PNG bytes, and measuring
 * is delegated to a measurer built with a 3.0 aspect ratio.
 */
package com.evtator.mbssigcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtator.viewaspectratiomeasurer.ViewAspectRatioMeasurer;

import java.io.ByteArrayOutputStream;

public class MBSSigCapture extends View implements View.OnTouchListener
{
	private static final double VIEW_ASPECT_RATIO = 3.0;
	private ViewAspectRatioMeasurer varm = new ViewAspectRatioMeasurer(
			VIEW_ASPECT_RATIO);

	Paint paint = new Paint();
	Paint prevPaint = new Paint();

	MBSPath _path = new MBSPath();
	MBSPathList _lstPaths = new MBSPathList();
	/**
	 * Only a move event sets this, so a tap with no movement stores a dot but leaves the flag
	 * false.
	 */
	private boolean _bAnythingDrawn = false;

	public MBSSigCapture(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialise();
	}
	
	public MBSSigCapture(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public MBSSigCapture(Context context)
	{
		this(context, null);
	}

	/**
	 * The view is its own touch listener. Both paints share every setting except colour: blue for
	 * finished strokes, green for the stroke being drawn.
	 */
	private void initialise()
	{
		setOnTouchListener(this);

		paint.setDither(true);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3);

		prevPaint.setDither(true);
		prevPaint.setColor(Color.GREEN);
		prevPaint.setStyle(Paint.Style.STROKE);
		prevPaint.setStrokeJoin(Paint.Join.ROUND);
		prevPaint.setStrokeCap(Paint.Cap.ROUND);
		prevPaint.setStrokeWidth(3);
	}
	

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();
		// The parent's state is nested under ORIG so that onRestoreInstanceState can hand it back
		// to View.
		bundle.putParcelable(SavedStateFields.ORIG, super.onSaveInstanceState());
		bundle.putSerializable(SavedStateFields.PATHLIST, _lstPaths);
		bundle.putBoolean(SavedStateFields.ANYTHINGDRAWN, _bAnythingDrawn);
		
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle)
		{
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle
					.getParcelable(SavedStateFields.ORIG));
			// Accepts the exact list type or any List, whose elements are copied into a new
			// MBSPathList. For any other value the current strokes are kept.
			Object savedPaths = bundle.getSerializable(SavedStateFields.PATHLIST);
			if (savedPaths instanceof MBSPathList)
				_lstPaths = (MBSPathList) savedPaths;
			else if (savedPaths instanceof java.util.List)
			{
				_lstPaths = new MBSPathList();
				for (Object o : (java.util.List<?>) savedPaths)
					_lstPaths.add((MBSPath) o);
			}
			_bAnythingDrawn = bundle.getBoolean(SavedStateFields.ANYTHINGDRAWN, false);
		} 
		else
		{
			super.onRestoreInstanceState(state);
		}

	}

	@Override
	public void onDraw(Canvas canvas)
	{
		for (Path p : _lstPaths)
		{
			if (p != null)
				canvas.drawPath(p, paint);
		}
		canvas.drawPath(_path, prevPaint);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The lineTo to the same point makes a tap with no movement still draw a dot, because
			// of the round cap.
			_path.moveTo(event.getX(), event.getY());
			_path.lineTo(event.getX(), event.getY());
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			_path.lineTo(event.getX(), event.getY());
			_bAnythingDrawn = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			_path.lineTo(event.getX(), event.getY());
			// The finished stroke goes to the list and a fresh MBSPath is started, so later
			// touches cannot change it.
			_lstPaths.add(_path);
			_path = new MBSPath();
		}

		// Every event is consumed, including actions other than down, move and up.
		invalidate();
		return true;
	}

	public boolean AnyThingDrawn()
	{
		return _bAnythingDrawn;
	}
	
	public byte[] getImageAsByteArray()
	{
		// With no move event recorded this returns null. Otherwise it returns a PNG of the view at
		// its current width and height.
		if ( ! this.AnyThingDrawn() )
			return null;
		
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);        
		Canvas canvas = new Canvas(bitmap);
		// The transparent background is set on the view itself and stays in effect after the
		// capture.
		setBackgroundColor(Color.TRANSPARENT);
		draw(canvas);

	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value of 100 has no effect on the output.
	    bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
	    
	    return stream.toByteArray();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		varm.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(varm.getMeasuredWidth(), varm.getMeasuredHeight());
	}

}
