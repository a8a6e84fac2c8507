/*
 * Finds depth markers in a stored scan record and keeps them as view-pixel positions. measure
 * averages two adjacent sample rows, smooths them with a five-point mean and splits the curve into
 * alternating peaks and troughs. It takes the strongest peak in a window past basePos as the start
 * and, when the zone is non-zero, the strongest peak 20 to 60 mm deeper as the end. Sample indices
 * become pixels through the renderer scale plus a probe depth offset. The constructor runs measure
 * and copies its result, and length and offset turn pixel spans back into scaled values.
 */
package app.scan.viewer;

import app.device.SonarParams;
import app.device.SpectrogramRenderer;
import app.device.StoredRecord;

import com.mimero.smartkit.view.SmartFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class Measurement implements Serializable  {
    public float 			scale;
    /**
     * These are defaults before measure runs; afterwards the positions are view pixels, and
     * startPos and endPos are -100 when the mode gives no marker.
     */
    public float 			basePos = 2;
    public float 			startPos = 100;
    public float 			endPos = 200;
    public int 				measureMode;
    public String 			displayText = new String("--");
    public boolean 			measured = false;				//	是否进行过测量
    public int 				selectedLine = -1;
    public boolean 			ready = false;
    public TracePath 		areaPath;

    public class Extremum implements Serializable {
        public boolean 	rising;
        public float    value;
        public int      index;
    }

    public Measurement() {
    }

    /**
     * Works on a fresh Measurement and returns it, leaving this one unchanged. rec.data must hold
     * at least (sampleBits / 2 + 1) rows of period bytes each, and period must be at least 2
     * because data[1] is read.
     */
    public Measurement measure(StoredRecord rec, int imageMode) {
        Measurement m = new Measurement();

        SonarParams info = rec.state;
        int sampleBits = info.params.size;
        int sampleRate = info.params.period;

        // a non-zero zone also searches for the end position
        int zone;

        // A model index of 14 picks the zone from the record mode and ignores imageMode. Otherwise
        // 4 searches start and end, 3 only the start, and 5 or anything else returns at once with
        // markers at -100, marked measured only for 5.
        if (SmartFragment.modelIndex(info.description) == 14) {
            if (rec.mode == 0) {
                zone = 0;
            } else {
                zone = 1;
            }
        } else if (imageMode == 4) {
            zone = 1;
        } else if (imageMode == 3) {
            zone = 0;
        } else if (imageMode == 5) {
            m.basePos = 2;
            m.startPos = -100;
            m.endPos = -100;
            m.measured = true;
            return m;
        } else {
            m.basePos = 2;
            m.startPos = -100;
            m.endPos = -100;
            return m;
        }

        int sampleCount = sampleRate;

        float[] values = new float[sampleCount];

        int[] 	sums = new int[sampleCount];
        int		num = 2;

        for (int col = 0; col < sampleCount; col++) {
            // Rows sampleBits / 2 - 1 and sampleBits / 2 are averaged per column, with bytes
            // masked to 0..255, so 100 and 120 give 110.
            sums[col] = (rec.data[(sampleBits / 2 - 1) * sampleCount + col] & 0xff) +
                    (rec.data[(sampleBits / 2) * sampleCount + col] & 0xff);
            values[col] = sums[col] / (float) num;
        }

        float[] data = new float[sampleCount];

        for (int i = 0; i < sampleCount; i++) {
            data[i] = values[i];
        }

        // This centred five-point mean reads the unsmoothed values, so earlier results do not feed
        // later ones, and the first and last two points stay as they were. For values 10, 20, 30,
        // 40, 50, data[2] becomes 150 / 5 = 30.
        for (int iter = 2; iter < sampleCount - 2; iter++) {
            data[iter] += values[iter - 2];
            data[iter] += values[iter - 1];
            data[iter] += values[iter + 1];
            data[iter] += values[iter + 2];
            data[iter] /= 5.0f;
        }

        ArrayList<Extremum> extrema = new ArrayList<>();

        // The first entry is a peak when data[0] > data[1] and a trough otherwise; each later
        // entry is the opposite kind of the one before.
        Extremum extremum = new Extremum();
        extremum.value = data[0];
        extremum.index = 0;

        if (data[0] > data[1]) {
            extremum.rising = true;
        } else {
            extremum.rising = false;
        }

        extrema.add(extremum);

        extremity:
        {
            extremum = new Extremum();
            extremum.rising = !(extrema.get(extrema.size() - 1).rising);
            extremum.index = 1;
            extremum.value = data[1];

            int extremaIndex = 1;

            // Equal values are skipped. A step in the open entry's own direction moves it to the
            // new extreme, and a step against it appends the entry and opens one of the other
            // kind. For 5, 3, 4, 6, 2 this appends peak 0, trough 1 and peak 3, with a trough at 4
            // still open.
            for (int col = 2; col < sampleCount; col++) {
                if (data[col] != extremum.value) {
                    if (data[col] < extremum.value) {
                        if (extremum.rising == false) {
                            extremum.value = data[col];
                            extremum.index = col;
                        } else {
                            extrema.add(extremum);
                            // extremaIndex tracks extrema.size(), so extremaIndex - 1 is the entry
                            // just appended.
                            extremaIndex++;

                            extremum = new Extremum();
                            extremum.rising = !(extrema.get(extremaIndex - 1).rising);
                            extremum.index = col;
                            extremum.value = data[col];
                        }
                    } else {
                        if (extremum.rising == true) {
                            extremum.value = data[col];
                            extremum.index = col;
                        } else {
                            extrema.add(extremum);
                            extremaIndex++;

                            extremum = new Extremum();
                            extremum.rising = !(extrema.get(extremaIndex - 1).rising);
                            extremum.index = col;
                            extremum.value = data[col];
                        }
                    }
                }
            }
        }

        if (rec.mode == 2) {
            // Only the later range limits use this value; sampleCount and the arrays were already
            // sized from the original period.
            sampleRate = 395;
        }

        float baseMm = m.basePos;

        int index = 0;                    //指示extremum下标

        // This is the same renderer scale the constructor stores in scale, so positions divided by
        // it here are multiplied back by length and offset.
        float mmPerPixel = SpectrogramRenderer.getInstance(SmartFragment.mainOrientationIndex == 10001 ? "GENERAL_VIEW_DSCOR_PHONE_PORTRAIT" : "GENERAL_VIEW_DSCOR_PHONE_LANDSCAPE").getScale();
        float basePixel = baseMm / mmPerPixel;
        float mmPerSample = info.getRange(rec.mode);
        // Depth (mm) of the centre line's first sample below the image top: R(1 - cos(angle / 2))
        // for a convex probe.
        float top = info.params.scale >= 0 ? (float) (info.params.scale * (1 - Math.cos(info.params.offset / 2.0))) : 0;

        int targetStart = 0;

        int targetEnd = 0;
        int foundIndex = -1;                    //得到the primary extremum index
        float foundValue = 0;

        {
            //在basePixel算出来的baseMm附近求得primary extremum
            targetStart = (int) basePixel;

            // Window from 5 to 25 mm past basePos, converted to sample indices with the sample
            // spacing. With basePos 2 and 0.5 mm per sample this gives targetStart 14 and targetEnd 54.
            targetEnd = (int) ((baseMm + 25.0) / mmPerSample);

            targetStart = (int) ((baseMm + 5.0) / mmPerSample);

            // When the window start lies beyond the samples, the search starts at basePos itself.
            if (targetStart >= sampleRate) {
                targetStart = (int) ((baseMm - 0) / mmPerSample);
            }

            //防止超出正常范围
            if (targetEnd >= sampleRate) {
                targetEnd = sampleRate;
            }

            if (targetEnd < targetStart) {
                targetEnd = targetStart;
            }

            foundValue = 0;
            foundIndex = -1;

            // Scans from the last entry down to entry 1, keeping the highest peak strictly inside
            // the window, and stops early once the kept value exceeds sampleBits.
            for (int col = extrema.size() - 1; col > 0; col--) {
                if (extrema.get(col).rising == true) {
                    if (extrema.get(col).index > targetStart && extrema.get(col).index < targetEnd) {
                        if (extrema.get(col).value > foundValue) {
                            foundValue = extrema.get(col).value;
                            foundIndex = col;
                        }
                    }

                    if (foundValue > sampleBits) {
                        break;
                    }
                }
            }

            //当没有找到的时候，使用baseMm将其赋给视觉上差不多的位置值
            if (foundIndex > 0) {
                index = extrema.get(foundIndex).index;
            } else {
                // With the window 14 to 54 and no peak found, the start becomes sample 34.
                index = (targetStart + targetEnd) / 2;
            }

            if (index > sampleRate) {
                index = sampleRate;
            }
        }

        float start = index;

        int target_start = 0;
        int target_end = 0;

        if (zone != 0) {
            // The end window is 20 to 60 mm below the start, so at 0.5 mm per sample and start 34
            // it covers samples 74 to 154.
            target_start = (int) (index + 20.0 / mmPerSample);
            target_end = (int) (index + 60.0 / mmPerSample);

            if (target_end >= sampleRate) {
                target_end = sampleRate - 1;
            }

            if (target_start >= sampleRate) {
                target_start = sampleRate - 1;
            }

            if (target_start > target_end) {
                target_end = target_start;
            }

            float tmp = 0;
            index = -1;

            // Unlike the start search, this scans forward with no early stop and keeps the first
            // of several equally high peaks.
            for (int i = 0; i < extrema.size(); i++) {
                if (extrema.get(i).rising == true) {
                    if (extrema.get(i).index > target_start &&
                            extrema.get(i).index < target_end) {
                        if (extrema.get(i).value > tmp) {
                            tmp = extrema.get(i).value;
                            index = i;
                        }
                    }
                }
            }

            if (index > 0) {
                target_start = extrema.get(index).index;
            } else {
                target_start = (target_start + target_end) / 2;
            }

            if (target_start > 480) {
                target_start = 470;
            }
        }

        float end = -100;

        if (zone != 0) {
            // Keeps the end below the start: a target before the start becomes one sample past it.
            if (target_start < start) {
                end = start + 1;
            } else {
                end = target_start;
            }

            if (end > 480) {
                end = 470;
            }
        }

        // Depth in mm, the sample index times the spacing plus the probe offset top, is divided by
        // the renderer scale. Start 34 at 0.5 mm per sample, with top 0 and scale 0.1, gives 170.
        m.startPos = (start * mmPerSample + top) / mmPerPixel;

        if (zone != 0) {
            m.endPos = (end * mmPerSample + top) / mmPerPixel;
        } else {
            m.endPos = -100;
        }

        // Positions are view pixels: the sample indices above become the depth they show.
        m.basePos = basePixel;

        m.measured = true;

        return m;
    }

    //返回实际测得的长度
    public float length() {
        // Multiplies the pixel span by scale and cuts it to one decimal, truncating toward zero: a
        // span of 130.4 with scale 0.1 gives 13.04, then 130 / 10 = 13.0. scale stays 0 after the
        // no-argument constructor, so the result is then 0.
        return (int) ((endPos - startPos) * scale * 10) / (float) 10;
    }

    //返回测得的偏移
    public float offset() {
        // Applies the same truncation to the distance from basePos to startPos.
        return (int) ((startPos - basePos) * scale * 10) / (float) 10;
    }

    /**
     * Only modes 3, 4 and 5 are passed through; any other mode becomes 6, which measure returns
     * unmeasured with start and end at -100. The mode is kept in measureMode (5 = loin area).
     */
    public Measurement(StoredRecord rec, int currentImageMode) {
        scale = SpectrogramRenderer.getInstance(SmartFragment.mainOrientationIndex == 10001 ? "GENERAL_VIEW_DSCOR_PHONE_PORTRAIT" : "GENERAL_VIEW_DSCOR_PHONE_LANDSCAPE").getScale();

        Measurement m;

        if (currentImageMode == 4) {
            m = measure(rec, 4);
        } else if (currentImageMode == 3) {
            m = measure(rec, 3);
        } else if (currentImageMode == 5) {
            m = measure(rec, currentImageMode);
        } else {
            m = measure(rec, 6);
        }

        // The area path always starts empty here; measure does not fill it.
        areaPath = new TracePath();

        // Only the positions and the measured flag are copied, and scale keeps the value set
        // above.
        basePos = m.basePos;
        startPos = m.startPos;
        endPos = m.endPos;
        measured = m.measured;
        measureMode = currentImageMode;
    }
}
