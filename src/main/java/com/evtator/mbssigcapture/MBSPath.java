package com.evtator.mbssigcapture;

import android.graphics.Path;

import java.io.Serializable;

// ------------------------------------------------------------
// Serializable variant of Path.
// ------------------------------------------------------------
class MBSPath extends Path implements Serializable
{
	/**
	 * Pinned so that recompiling does not change the id checked when deserialising.
	 */
	private static final long serialVersionUID = 5297263156986067884L;
}
