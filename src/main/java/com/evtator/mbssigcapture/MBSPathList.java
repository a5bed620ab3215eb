/*
 * A list of captured strokes that can be put into a Bundle whole, as one Serializable.
 */
package com.evtator.mbssigcapture;

import java.io.Serializable;
import java.util.ArrayList;

// ------------------------------------------------------------
// Serializable variant for ArrayList
// ------------------------------------------------------------

class MBSPathList extends ArrayList<MBSPath> implements Serializable
{
	/**
	 * Fixed version for the serialized form.
	 */
	private static final long serialVersionUID = -7923806448493298872L;

}
