package app.device;

/**
 * Mirrors the parent encoder's index space: an index i on the parent maps to size-1-i here, so
 * first and last points and counters swap.
 */
public class MedianSmoothingMode extends FrameEncoder{

	public MedianSmoothingMode() {
		// Five stacked planes of 16384 samples each; the newest mask always sits in plane 4 and
		// older ones shift toward plane 0.
		maskPlanes=new byte [5][16384];//5x16384
		maskPlanesAlt=new byte [5][16384];//5x16384
	}
	
	
	
	
	@Override
	public void setMode(int depthIn) {
		// Index 3 is folded onto 2, so both cap the requested depth at 2; other indices pass
		// depthIn through unchanged.
		int i = this.index;
		if (i == 2) {
			i = 2;
		} else if (i == 3) {
			i = 2;
		}
		if (i == 2 && depthIn > 2) {
			depthIn = 2;
		}
		super.setMode(depthIn);
	}

	@Override
	public void setModeFlag(int i) {
		// The argument is ignored; the mode flag is always forced to 0.
		super.setModeFlag(0);
	}

	@Override
	public void setModeD(int i) {
		// The argument is ignored; this mode always passes 0.
		super.setModeD(0);
	}

	@Override
	public int getLastPoint() {
		// The last point here is the parent's first point mirrored, because the index axis is
		// reversed.
		return mirrorIndex(super.getFirstPoint());
	}

	public int mirrorIndex(int i) {
		// With size 192, index 0 maps to 191 and 191 maps to 0.
		return (this.config.params.size - 1) - i;
	}

	@Override
	public int getFirstPoint() {
		return mirrorIndex(super.getLastPoint());
	}

	@Override
	public int[] getPoints() {
		// Each point is mirrored and the order reversed, so an ascending parent list stays
		// ascending after mirroring.
		int[] point = super.getPoints();
		int[] tmp = new int[point.length];
		for (int i = 0; i < point.length; i++) {
			tmp[(point.length - 1) - i] = mirrorIndex(point[i]);
		}
		return tmp;
	}

	@Override
	public void setSegment(int w, int h) {
		int size = this.config.params.size;
		// Mirrors h and w and rounds each down to an even index; with size 192, h=100 gives start
		// 90 and w=150 gives end 40.
		int start = ((((size - 1) - h) / 2) * 2);
		int end = (((size - 1) - w)/2) * 2;
		size =  end - start + 1;
		// Segments spanning outside 32 to 64 samples are dropped silently and the previous segment
		// stays in effect.
		if (size >= 32 &&size <= 64)
			super.setSegment(start, end);
	}

	@Override
	public void setCounter(int i) {
		// The counter is stored in mirrored form so getCounter can mirror it back.
		super.setCounter((this.config.params.size - 1) - i);
	}

	@Override
	public int getCounter() {
		// Only the low byte of secondary is used, so the stored counter is read as 0 to 255 before
		// mirroring.
		return mirrorIndex(this.header.secondary & 255);
	}

	
	
	@Override
	public byte[] medianFilterSigned(byte[] src, int channel, int low, int high) {
	    // Filter input data
	    byte[] dst = new byte[src.length];
	    System.arraycopy(src, 0, dst, 0, src.length);
	    byte[] tmp = new byte[src.length];
	    int period=config.params.period;
	    // This loop runs exactly once; tmp is a snapshot so every median reads unfiltered
	    // neighbours, not values already written this pass.
	    for(int sample,index,indexless=0; indexless < 1; indexless++) {
	        // Update temp array
	        System.arraycopy(dst, 0, tmp, 0, src.length);
	        // Loop over rows and every second sample
	        for(index=0;index < 16;index++) {
	            // Only every second sample from low to high is filtered; the samples in between
	            // keep their source values.
	            for(sample=low;sample <= high;sample += 2) {

	                // Only up to five entries are filled: the centre, the row above, the row
	                // below, and the two neighbours in the row below.
	                byte tabs[] = new byte [49];
	                // Initialize for this sample
	                int index0 = index * 512 + sample;
	                // Row below; the left and right neighbours are read from it
	                int next = (index + 1) * 512 + sample;

	                tabs[0] = tmp[index0];
	                int filledSlots, negatives = 0;
	                // negatives counts negative values in the window; after sorting they occupy the
	                // first negatives slots.
	                if(tabs[0] < 0)
	                    negatives++;

	                filledSlots = 1;
	                // Row 0 has no row above; every later row takes it.
	                if(index - 1 >= 0) {
	                    tabs[filledSlots++] = tmp[index0 - 512];
	                    if(tmp[index0 - 512] < 0)
	                        negatives++;
	                }
	                if(index + 1 <= 127) {
	                    tabs[filledSlots++] =  tmp[next];
	                    if(tmp[next] < 0)
	                        negatives++;
	                }
	                if(sample - 2 >= low) {
	                    tabs[filledSlots++] = tmp[next - 2];
	                    if(tmp[next - 2] < 0)
	                        negatives++;
	                }
	                if(sample + 2 <= high) {
	                    tabs[filledSlots++] = tmp[next + 2];
	                    if(tmp[next + 2] < 0)
	                        negatives++;
	                }

	                // Sort array
	                int i, j;
	                for(i=0;i < filledSlots - 1;i++) {
	                    for(j=0;j < (filledSlots - 1) - i;j++) {
	                        if(tabs[j] > tabs[j + 1]) {
	                            byte temp = tabs[j];
	                            tabs[j] = tabs[j + 1];
	                            tabs[j + 1] = temp;
	                        }
	                    }
	                }


	                // When at least half the window is negative, the median of the negative part
	                // is taken; otherwise the median of the non-negative part. Example: window
	                // {-5,-3,2,4,6} gives negatives 2, filledSlots 5, and picks tabs[2+3/2]=4.
	                if(negatives >= filledSlots / 2) {
	                    // Reads use a 512 row stride but writes use period, so the two agree only
	                    // when period is 512.
	                    dst[index * period + sample] = (byte)
	                            (tabs[negatives / 2]);

	                } else {
	                    dst[index * period + sample] = (byte)
	                            (tabs[negatives + (filledSlots - negatives) / 2]);
	                }
	            }
	        }
	    }
	    //* Fill mask planes with binary data
	    // Shift internal stack by 1
	    for(int i=0; i < 4; i++)
	        System.arraycopy(maskPlanes[i+1], 0, maskPlanes[i],
	                0, 16384);

	    // Fill new mask binary data
	    for( int i=0; i < 16384; i++) {
	        // Values in -1..1 count as empty; anything else marks the sample present in the newest
	        // mask.
	        if((dst[i] < 2) && (dst[i] > -2))
	            maskPlanes[4][i] = 0;
	        else
	            maskPlanes[4][i] = 1;
	    }

	    // Clear samples set in fewer than 3 of the last 5 masks
	    for(int i=0; i < 16384; i++) {
	        // A byte is enough because the sum is at most 5.
	        byte sumSamples = 0;

	        for(byte ii=0; ii < 5; ii++)
	            sumSamples += maskPlanes[ii][i];

	        // A sample survives only if it was non-empty in at least 3 of the last 5 frames, so a
	        // new value needs several frames before it shows.
	        if(sumSamples < 3)
	            dst[i] = 0;
	    }

	    // Return
	    return dst;
	}
	/**
	 * Same spatial median and 3-of-5 persistence as the signed filter, but over one combined
	 * window and with its own mask history in maskPlanesAlt.
	 */
	@Override
	public byte[] medianFilterUnsigned(byte[] src, int channel, int low, int high) {
	    byte[] dst=new byte[src.length];
	    System.arraycopy(src, 0, dst, 0, src.length);

		// Filter input data
		byte[] tmp = new byte[src.length];

		int period=config.params.period;
		int newestPlane = 0;
	    for(int sample,indexless=0,index; indexless < 1; indexless++) {
	        // newestPlane is 0 here, so the whole array is copied; it becomes 4 only later as the index
	        // of the newest mask plane.
	        System.arraycopy(dst, newestPlane, tmp, newestPlane, src.length);

	        for(index=0; index < 16; index++) {
	            for(sample=low; sample <= high; sample += 2) {
	            	
	                // Initialize for this sample
	                int index0 = index * 512 + sample;
	                // Row below; the left and right neighbours are read from it
	                int next = (index + 1) * 512 + sample;
	                // The samples are unsigned, so the sort compares each byte as 0..255 and values
	                // at or above 128 sort above the rest.
	                int tabs[] = new int [49];
	                tabs[0] = tmp[index0];

	                int filledSlots;
	                filledSlots = 1;
	                if(index - 1 >= 0)
	                    tabs[filledSlots++] = tmp[index0 - 512];
	                if(index + 1 <= 127)
	                    tabs[filledSlots++] =  tmp[next];
	                if(sample - 2 >= low)
	                    tabs[filledSlots++] = tmp[next - 2];
	                if(sample + 2 <= high)
	                    tabs[filledSlots++] = tmp[next + 2];

	                // Sort array
	                int temp, i;
	                for(i=0; i < filledSlots - 1; i++) {
	                    for(int j=0; j < (filledSlots - 1) - i; j++) {
	                        if((tabs[j] & 0xff) > (tabs[j + 1] & 0xff)) {
	                             temp = tabs[j];
	                             tabs[j] = tabs[j + 1];
	                             tabs[j + 1] = temp;
	                        }
	                    }
	                }

	                // Takes the upper middle element: with filledSlots 4 this is tabs[2].
	                dst[index * period + sample] = (byte)(tabs[filledSlots / 2] & 0xff);

	            }
	        }
	    }
	    newestPlane = 4;
	    for(int i=0; i < newestPlane; i++)
	        System.arraycopy(maskPlanesAlt[i + 1], 0, maskPlanesAlt[i],
	                0, 16384);

	    for( int i=0; i < 16384; i++) {
	        // The byte is compared signed, so stored values 0x02 through 0xFE all count as
	        // present.
	        if((dst[i] < 2) && (dst[i] > -2))
	            maskPlanesAlt[newestPlane][i] = 0;
	        else
	            maskPlanesAlt[newestPlane][i] = 1;
	    }

	    for(int i=0; i < 16384; i++) {
	        byte sumSamples = 0;
	        for(byte ii=0; ii < 5; ii++) {
	            sumSamples += maskPlanesAlt[ii][i];
	        }

	        if(sumSamples < 3)
	            dst[i] = 0;
	    }

	    return dst;
	    

	}
	public byte maskPlanes[][];
	public byte maskPlanesAlt[][];
}
