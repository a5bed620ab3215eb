package com.evtator.mbsobjects;

public class MBSDateTimeRange {

	/**
	 * Returns null when the ranges do not overlap, including when one ends exactly where the other
	 * starts. A returned range holds the same MBSDateTime objects that were passed in, so changing
	 * them changes the range.
	 */
	public static TDateTimeRange DateIntersect(
			MBSDateTime dt1Start, MBSDateTime dt1End, 
			MBSDateTime dt2Start, MBSDateTime dt2End)
	{
		//  Attempt to intersect the 2 ranges.
		//  the resulting range "dtStart" may be after "dtEnd".
		TDateTimeRange range = null;
		
		if (dt1Start.beforeOrEqual(dt2Start))
		{
			if (dt1End.afterOrEqual(dt2End))		// covers ==
			{
				///     dt1:  0  --------  1     -or-  0      --    1
				///     dt2:      0---1      			 0------1
				//
				//  Fits entirely within.

				range = new TDateTimeRange(dt2Start, dt2End);
			}
			else 
			{
				///     dt1:  0  --------   1    -or-    0  --------  1    -or-    0  --------  1
		        ///     dt2:       0---------1                  0------------1                   0-----1
				
				if (dt1End.beforeOrEqual(dt2End) && dt2Start.before(dt1End))
				{
					///     dt1:  0  --------  1	
			        ///     dt2:       0---------1
					
					range = new TDateTimeRange(dt2Start, dt1End);
				}
				else
				{
					///     dt1:  0  --------  1
			        ///     dt2:                 0-----1					
					
					// Ranges are mutually exclusive.  No overlap at all.
				}							
			}

		}
		else
		{
			if (dt1Start.after(dt2Start) && dt2End.after(dt1Start)) 
			{	
				///     dt1:          0-----------1
				///     dt2:    0------1				
				
				// Overlapping.
				
				if (dt2End.before(dt1End))
				{
					//  dt1:          0-----------1
					//  dt2:    0-----1		
					
					range = new TDateTimeRange(dt1Start, dt2End);
				}
				else 
				{
					//  dt1:         0-----------1
					//  dt2:     0---------------1				

					range = new TDateTimeRange(dt1Start, dt1End);
				}
				
			}
			else
			{
				//  Not overlapping: dt2 ends at or before dt1 starts.
				
				//  dt1:         0-----------1
				//  dt2:  0-----1
				
			}			
		}
		
		return range;
	}
	
	/**
	 * Holds references only; start and end are not copied or checked for order.
	 */
	public static class TDateTimeRange {
		
		public TDateTimeRange(MBSDateTime dtStart, MBSDateTime dtEnd) {
			this.mStart = dtStart;
			this.mEnd = dtEnd;
		}
		public MBSDateTime mStart;
		public MBSDateTime mEnd;
	}


}
