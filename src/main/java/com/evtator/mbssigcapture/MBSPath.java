package com.evtator.mbssigcapture;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

// ------------------------------------------------------------
// Serializable variant of Path. Path keeps its geometry natively, so the points are recorded here
// and replayed when the path is read back.
// ------------------------------------------------------------
class MBSPath extends Path implements Serializable
{
	/**
	 * Pinned so that recompiling does not change the id checked when deserialising.
	 */
	private static final long serialVersionUID = 5297263156986067884L;

	// Each entry is x, y and 1 for a moveTo or 0 for a lineTo.
	private final ArrayList<float[]> _lstPoints = new ArrayList<float[]>();

	@Override
	public void moveTo(float x, float y)
	{
		_lstPoints.add(new float[] {x, y, 1});
		super.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y)
	{
		_lstPoints.add(new float[] {x, y, 0});
		super.lineTo(x, y);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		for (float[] point : _lstPoints)
		{
			if (point[2] == 1)
				super.moveTo(point[0], point[1]);
			else
				super.lineTo(point[0], point[1]);
		}
	}
}
