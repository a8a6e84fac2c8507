/*
 * Turns incoming scan data into frames and keeps two device setting blocks (ShortSettings and
 * LongSettings) in step with the shared ScanSettings configuration. onImageData is the entry
 * point. It feeds bytes to the scanner and, once a frame completes, chooses by stream mode between
 * a plain frame, the signed or unsigned filter chain, or the raw path that forwards payload bytes
 * to TrackPlayer. The filter chain keeps its mask and blend history in FilterSettings between
 * frames. setEnabled clamps configuration values into both setting blocks and marks them dirty,
 * and buildCommandBytes later emits each dirty block as a checksummed 16-byte command on ticks
 * divisible by five.
 */
package app.device;

/**
 * Holds per-device state that survives between frames and status cycles, so the same instance must
 * see every onImageData and buildStatusBytes call for the hold counters and mask histories to stay
 * consistent.
 */
public class ImagePipeline
extends AudioDevice {
    /**
     * Number of remaining buildStatusBytes calls that set the level-change flag bit; setLevel
     * resets it to 8.
     */
    public int levelHoldFrames;
    /**
     * Number of remaining buildStatusBytes calls that set the mode-change flag bit; setMode resets
     * it to 8.
     */
    public int modeHoldFrames;
    /**
     * Level last requested through setLevel, kept in 30..105 by that method, or adopted from
     * reportedLevel by buildStatusBytes once the hold has expired.
     */
    public int currentLevel;
    /**
     * Mode in 0..3 that buildStatusBytes writes into the low two bits of status byte 2.
     */
    public int activeMode;
    /**
     * Low seven bits of byte 3 of the last matching status response, so always 0..127;
     * getBrightness returns it.
     */
    public int reportedLevel;
    public ShortSettings shortSettings = new ShortSettings();
    public LongSettings longSettings = new LongSettings();
    /**
     * Incremented on every onImageData call, including calls dropped while holding;
     * setConnected(false) resets it.
     */
    public int frameCount = 0;
    /**
     * Incremented only when the scanner reports a completed frame (feed status 2 or more);
     * setConnected(false) resets it.
     */
    public int completedFrames = 0;
    /**
     * Optional helper; when null, the row slice and the chunk reversal are skipped and the
     * original arrays are used.
     */
    public Overlay filter;
    /**
     * Carries the filter options plus the significance-mask histories and blended images that
     * persist across frames; processSigned and processUnsigned dereference it without a null
     * check.
     */
    public FilterSettings historyState;
    /**
     * Standard flag set when the JVM runs without assertions for this class, so the assertion
     * checks below run only with -ea.
     */
    private static final boolean assertionsDisabled = !ImagePipeline.class.desiredAssertionStatus();

    /**
     * Raw path used for stream mode 7: it scans the leading 4096 bytes as eight 512-byte header
     * rows, pushes the current long settings into the configuration, and writes every full
     * 512-byte block after the header to TrackPlayer on the channel chosen by the scale index.
     */
    public RawFrame processRaw(byte[] data) {
        RawFrame frame = new RawFrame();
        byte[] head = new byte[4096];
        // The data must hold at least 4096 bytes, or this copy throws IndexOutOfBoundsException.
        System.arraycopy(data, 0, head, 0, 4096);
        byte[] validRows = new byte[4096];
        int validCount = 0;
        // keep the 512-byte header rows whose bytes 8..23 are not all 0xFF
        for (int row = 0; row < 8; ++row) {
            boolean empty = true;
            for (int index = 8; index < 24; ++index) {
                if (head[row * 512 + index] != -1) {
                    empty = false;
                    break;
                }
            }
            if (empty) continue;
            System.arraycopy(head, row * 512, validRows, validCount * 512, 512);
            ++validCount;
        }
        int validLength = validCount * 512;
        System.arraycopy(validRows, 0, new byte[validLength], 0, validLength);
        this.getPresetStep();
        ((ScanSettings)this.config).setBdSteerIndex(this.longSettings.profile & 255);
        int scaleIndex = this.getScaleIndex();
        ((ScanSettings)this.config).selectScale(scaleIndex);
        ((ScanSettings)this.config).updateLongState();
        // selectScale returns the channel number handed to the sink; the same scale index was also
        // applied just before updateLongState.
        int channel = ((ScanSettings)this.config).selectScale(this.getScaleIndex());
        int rangeIndex = this.getScaleIndex();
        ScanSettings sonarConfig = (ScanSettings)this.config;
        // The scale index comes from a byte masked to 0..255, so it can exceed the range table;
        // with assertions enabled that case throws here, and otherwise the array lookup below
        // throws.
        if (!assertionsDisabled && (rangeIndex < 0 || rangeIndex >= sonarConfig.rangeTable.count)) {
            throw new AssertionError();
        }
        int range = sonarConfig.rangeTable.values[rangeIndex] / sonarConfig.rangeTable.divisor;
        // Only whole 512-byte blocks after the 4096-byte header are forwarded, and a trailing
        // partial block is dropped; for 10000 bytes that is 19 blocks minus 8, so 11 blocks or
        // 5632 bytes.
        int payloadLength = (data.length / 512 - 8) * 512;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(data, 4096, payload, 0, payloadLength);
        // TrackPlayer is a shared singleton, so the channel change and the write affect every user
        // of that instance.
        TrackPlayer sink = TrackPlayer.instance;
        sink.setChannel(channel);
        sink.write(payload);
        return frame;
    }

    /**
     * Signed filter chain for stream mode 5. It takes rows firstRow..lastRow laid out 256 cells
     * per row and runs a median, optional 3x3 averaging, gating on five frames of significance
     * masks, doubling to 512 columns, optional row interpolation, a magnitude-preserving
     * open/close pass, and a temporal blend stored in historyState.signedHistory.
     */
    public SignedFrame processSigned(byte[] samples, byte[] image) {
        int firstRow;
        int lastRow;
        // The row bounds are read together under the same lock that applySettings uses to write them.
        synchronized (this) {
            firstRow = this.shortSettings.firstRow & 255;
            lastRow = this.shortSettings.lastRow & 255;
        }
        byte[] input = samples;
        // With a filter present the input is replaced by the requested row slice; without one,
        // samples is assumed to already start at firstRow, since row 0 below means the first
        // requested row.
        if (this.filter != null) {
            input = this.filter.sliceRange(samples, firstRow, lastRow);
        }
        SignedFrame frame = new SignedFrame();
        // Offset and span are stored halved, so doubling gives 512-column bounds; offset 20 and
        // span 30 give columns 40..100 and cells 20..50, and endColumn is inclusive.
        int startColumn = (this.shortSettings.offset & 255) * 2;
        int endColumn = startColumn + (this.shortSettings.span & 255) * 2;
        ((ScanSettings)this.config).setBcPrfIndex(this.shortSettings.profile & 255);
        this.getShortLevel();
        ((ScanSettings)this.config).setBcSteerIndex(this.shortSettings.pulseMode & 255);
        ((ScanSettings)this.config).updateShortState();
        FilterSettings settings = this.historyState;
        // In interpolating mode only every other row is present, so rows 10..40 give 40/2 - 10/2 +
        // 1 = 16 stored rows, which are later expanded to 31.
        int rowCount = settings.interpolate ? lastRow / 2 - firstRow / 2 + 1 : lastRow - firstRow + 1;
        int medianPasses;
        int windowSize;
        // Median mode 1 runs two 3x3 passes, mode 2 one 5x5 pass, and any other value one 3x3
        // pass, so a median always runs at least once.
        if (settings.medianMode == 1) {
            medianPasses = 2;
            windowSize = 3;
        } else {
            medianPasses = 1;
            if (settings.medianMode == 2) {
                windowSize = 5;
            } else {
                windowSize = 3;
            }
        }
        int averagePasses;
        // Averaging mode 1 or 2 gives that many 3x3 mean passes; any other value disables
        // averaging.
        if (settings.averageMode == 1) {
            averagePasses = 1;
        } else if (settings.averageMode == 2) {
            averagePasses = 2;
        } else {
            averagePasses = 0;
        }
        // The merge runs before filtering so both images go through the same median and gating
        // steps.
        if (settings.mergeEnabled) {
            input = settings.mergeSecondary(input, image, firstRow, lastRow, settings.mergeParameter);
        }
        int startCell = startColumn / 2;
        int endCell = endColumn / 2;
        int length = input.length;
        // Cells outside the column window and rows beyond rowCount are copied through unchanged,
        // because only the window is rewritten below.
        byte[] median = new byte[length];
        System.arraycopy(input, 0, median, 0, input.length);
        int radius = windowSize / 2;
        byte[] source = new byte[input.length];
        // median filter; the median is taken within the sign class holding the majority
        for (int pass = 0; pass < medianPasses; ++pass) {
            // Each pass reads from a snapshot, so values already written in this pass never feed
            // neighbouring medians.
            System.arraycopy(median, 0, source, 0, length);
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startCell; column <= endCell; ++column) {
                    // Capacity 49 fits a 7x7 window; the widest window used here is 5x5, which
                    // gathers at most 25 values.
                    byte[] neighbours = new byte[49];
                    int negatives = 0;
                    int count = 0;
                    // The window is clipped at the row and column limits, so border cells take the
                    // median of fewer values; a 3x3 corner cell uses four.
                    for (int neighbourRow = row - radius; neighbourRow <= row + radius; ++neighbourRow) {
                        if (neighbourRow >= 0 && neighbourRow < rowCount) {
                            for (int neighbourColumn = column - radius; neighbourColumn <= column + radius; ++neighbourColumn) {
                                if (neighbourColumn >= startCell && neighbourColumn <= endCell) {
                                    neighbours[count] = source[neighbourRow * 256 + neighbourColumn];
                                    if (neighbours[count] < 0) {
                                        ++negatives;
                                    }
                                    ++count;
                                }
                            }
                        }
                    }
                    // Bubble sort in signed byte order, so every negative value ends before every
                    // non-negative one and the negatives fill indices 0..negatives-1.
                    for (int sorted = 0; sorted < count - 1; ++sorted) {
                        for (int index = 0; index < count - 1 - sorted; ++index) {
                            if (neighbours[index] > neighbours[index + 1]) {
                                byte swap = neighbours[index];
                                neighbours[index] = neighbours[index + 1];
                                neighbours[index + 1] = swap;
                            }
                        }
                    }
                    // When negatives make up at least count/2 (integer division), the middle
                    // negative is taken, otherwise the middle non-negative; for 9 values with 5
                    // negatives index 2 is used, and with 3 negatives index 3 + 6/2 = 6 is used.
                    median[row * 256 + column] = negatives >= count / 2 ? neighbours[negatives / 2] : neighbours[negatives + (count - negatives) / 2];
                }
            }
        }
        int resultLength = input.length;
        byte[] smoothed = new byte[resultLength];
        System.arraycopy(median, 0, smoothed, 0, input.length);
        // The averaging runs on its own copy and replaces smoothed only at the end, so smoothed
        // still holds the median output if averaging is off.
        if (averagePasses > 0) {
            byte[] averaged = new byte[resultLength];
            System.arraycopy(smoothed, 0, averaged, 0, resultLength);
            byte[] previous = new byte[resultLength];
            for (int pass = 0; pass < averagePasses; ++pass) {
                System.arraycopy(averaged, 0, previous, 0, resultLength);
                for (int row = 0; row < rowCount; ++row) {
                    for (int column = startCell; column <= endCell; ++column) {
                        byte[] neighbours = new byte[49];
                        int sum = 0;
                        int count = 0;
                        for (int neighbourRow = row - 1; neighbourRow <= row + 1; ++neighbourRow) {
                            if (neighbourRow >= 0 && neighbourRow < rowCount) {
                                for (int neighbourColumn = column - 1; neighbourColumn <= column + 1; ++neighbourColumn) {
                                    if (neighbourColumn >= startCell && neighbourColumn <= endCell) {
                                        // The mask and cast give back the original signed byte, so
                                        // the sum below is a signed total.
                                        neighbours[count] = (byte)(previous[neighbourRow * 256 + neighbourColumn] & 255);
                                        sum += neighbours[count];
                                        ++count;
                                    }
                                }
                            }
                        }
                        // Integer division truncates toward zero and the low byte keeps the sign;
                        // a sum of -7 over 3 cells gives -2, stored as 254, which reads back as
                        // -2.
                        averaged[row * 256 + column] = (byte)(sum / count & 255);
                    }
                }
            }
            smoothed = new byte[resultLength];
            System.arraycopy(averaged, 0, smoothed, 0, resultLength);
        }
        int smoothedLength = smoothed.length;
        byte[] mask = new byte[smoothedLength];
        int cellCount = rowCount * 256;
        for (int index = 0; index < cellCount; ++index) {
            // A cell counts as significant unless its signed value is -1, 0 or 1.
            if (smoothed[index] > -2 && smoothed[index] < 2) {
                mask[index] = 0;
            } else {
                mask[index] = 1;
            }
        }
        // A length change, such as a new row window, makes older masks incomparable, so the whole
        // history is dropped and gating starts counting again.
        if (settings.signedMasks.size() > 0 && settings.signedMasks.get(0).length != smoothedLength) {
            settings.signedMasks.clear();
        }
        settings.signedMasks.add(mask);
        // Keeps the five newest masks, oldest at index 0.
        while (settings.signedMasks.size() > 5) {
            settings.signedMasks.remove(0);
        }
        // drop cells that were not significant in at least 3 of the last 5 frames
        if (settings.signedMasks.size() >= 5) {
            byte[] gated = new byte[cellCount];
            System.arraycopy(smoothed, 0, gated, 0, cellCount);
            for (int index = 0; index < cellCount; ++index) {
                int hits = 0;
                for (int history = 0; history < 5; ++history) {
                    // Each mask holds 0 or 1, so hits is the number of the last five frames in
                    // which this cell was significant.
                    hits += settings.signedMasks.get(history)[index];
                }
                if (hits < 3) {
                    gated[index] = 0;
                }
            }
            smoothed = gated;
        }
        if (!assertionsDisabled && startCell > endCell) {
            throw new AssertionError();
        }
        // double the horizontal resolution (256 -> 512 per row)
        byte[] expanded = new byte[cellCount * 2];
        for (int row = 0; row < rowCount; ++row) {
            for (int column = startCell; column <= endCell; ++column) {
                int rowStart = row * 256;
                // Each original cell lands on an even column of the doubled row; cell 20 goes to
                // column 40.
                expanded[rowStart * 2 + column * 2] = smoothed[rowStart + column];
            }
            for (int column = startCell * 2 + 1; column < endCell * 2; column += 2) {
                int index = row * 256 * 2 + column;
                // Odd columns between two copied cells take the sum of the halved neighbours, each
                // halved separately; 5 and 7 give 2 + 3 = 5, and -5 and -7 give -2 + -3 = -5.
                expanded[index] = (byte)(expanded[index - 1] / 2 + expanded[index + 1] / 2);
            }
        }
        if (settings.interpolate) {
            if (!assertionsDisabled && startColumn > endColumn) {
                throw new AssertionError();
            }
            // Original rows go to even output rows and each odd row is the midpoint of its
            // neighbours, so 16 rows become 31; column bounds now refer to the 512-wide layout.
            int interpolatedRows = rowCount * 2 - 1;
            byte[] interpolated = new byte[interpolatedRows * 512];
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    interpolated[row * 2 * 512 + column] = expanded[row * 512 + column];
                }
            }
            for (int row = 1; row < interpolatedRows; row += 2) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    interpolated[row * 512 + column] = (byte)(interpolated[(row - 1) * 512 + column] / 2 + interpolated[(row + 1) * 512 + column] / 2);
                }
            }
            rowCount = interpolatedRows;
            expanded = interpolated;
        }
        // Runs exactly once; the loop only scopes the snapshot array.
        for (int pass = 0; pass < 1; ++pass) {
            int expandedLength = expanded.length;
            byte[] snapshot = new byte[expandedLength];
            System.arraycopy(expanded, 0, snapshot, 0, expandedLength);
            // keep the strongest value of the neighbourhood
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    // Both start at 0, so a neighbourhood that is entirely positive yields lowest
                    // 0, and the positive maximum wins the comparison below.
                    byte lowest = 0;
                    byte highest = 0;
                    for (int neighbourRow = row - 1; neighbourRow <= row + 1; ++neighbourRow) {
                        if (neighbourRow >= 0 && neighbourRow < rowCount) {
                            for (int neighbourColumn = column - 1; neighbourColumn <= column + 1; ++neighbourColumn) {
                                if (neighbourColumn >= startColumn && neighbourColumn <= endColumn) {
                                    byte value = snapshot[neighbourRow * 512 + neighbourColumn];
                                    if (value < lowest) {
                                        lowest = value;
                                    }
                                    if (value > highest) {
                                        highest = value;
                                    }
                                }
                            }
                        }
                    }
                    int index = row * 512 + column;
                    // The value with the larger magnitude is kept, and a tie goes to the positive
                    // one; with -9 and 7 in range the cell becomes -9.
                    if (Math.abs(lowest) > Math.abs(highest)) {
                        expanded[index] = lowest;
                    } else {
                        expanded[index] = highest;
                    }
                }
            }
            System.arraycopy(expanded, 0, snapshot, 0, expanded.length);
            // keep the value closest to zero of the neighbourhood
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    // Both start at magnitude 126, so when one sign is absent the other sign's
                    // value closest to zero wins; with only negatives -3 and -8, -3 is chosen.
                    byte negative = -126;
                    byte positive = 126;
                    for (int neighbourRow = row - 1; neighbourRow <= row + 1; ++neighbourRow) {
                        if (neighbourRow >= 0 && neighbourRow < rowCount) {
                            for (int neighbourColumn = column - 1; neighbourColumn <= column + 1; ++neighbourColumn) {
                                if (neighbourColumn >= startColumn && neighbourColumn <= endColumn) {
                                    byte value = snapshot[neighbourRow * 512 + neighbourColumn];
                                    if (value < 0 && value > negative) {
                                        negative = value;
                                    } else if (value >= 0 && value < positive) {
                                        positive = value;
                                    }
                                }
                            }
                        }
                    }
                    int index = row * 512 + column;
                    // A tie in magnitude keeps the non-negative value, so with 4 and -4 the cell
                    // becomes 4.
                    if (Math.abs(negative) < Math.abs(positive)) {
                        expanded[index] = negative;
                    } else {
                        expanded[index] = positive;
                    }
                }
            }
        }
        // Blending needs a previous image of the same size; on the first frame, or after the row
        // count or interpolation changes, the new image becomes the history unchanged.
        byte[] history = settings.signedHistory;
        if (history != null && history.length == expanded.length) {
            byte[] blended = new byte[expanded.length];
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    int index = row * 512 + column;
                    // When both values are positive and the new one is stronger, it is taken at
                    // once. A weaker one decays toward the history: with smoothingFactor 4, new 20
                    // and old 40 give 20*3/4 + 40/4 = 25.
                    if (expanded[index] > 0 && history[index] > 0) {
                        if (expanded[index] > history[index]) {
                            blended[index] = expanded[index];
                        } else {
                            byte value = expanded[index];
                            // The smoothing factor must be non-zero; integer division by zero
                            // throws ArithmeticException.
                            int factor = settings.smoothingFactor;
                            blended[index] = (byte)(value * (factor - 1) / factor + history[index] / factor);
                        }
                    } else if (expanded[index] < 0 && history[index] < 0) {
                        // The negative case mirrors the positive one, so a more negative new value
                        // replaces the history and a weaker one is blended with the same factor.
                        if (expanded[index] < history[index]) {
                            blended[index] = expanded[index];
                        } else {
                            byte value = expanded[index];
                            int factor = settings.smoothingFactor;
                            blended[index] = (byte)(value * (factor - 1) / factor + history[index] / factor);
                        }
                    } else if (expanded[index] == 0) {
                        // A cell that fell to zero keeps a fraction of its history, so with factor
                        // 4 an old value of 40 becomes 10 and fades over later frames.
                        blended[index] = (byte)(history[index] / settings.smoothingFactor);
                    } else {
                        // A sign change, or a new non-zero value where the history is zero,
                        // replaces the history value directly.
                        blended[index] = expanded[index];
                    }
                }
            }
            settings.signedHistory = blended;
        } else {
            settings.signedHistory = expanded;
        }
        return frame;
    }

    /**
     * Unsigned filter chain for stream mode 6. The steps match processSigned, but bytes are
     * compared and averaged as 0..255, plain dilation and erosion replace the sign-aware pass, and
     * the result is blended into historyState.unsignedHistory.
     */
    public UnsignedFrame processUnsigned(byte[] samples, byte[] image) {
        int firstRow;
        int lastRow;
        synchronized (this) {
            firstRow = this.shortSettings.firstRow & 255;
            lastRow = this.shortSettings.lastRow & 255;
        }
        // When neither the filter slice nor the merge replaces it, input is the caller's samples
        // array, and the median below writes into it in place.
        byte[] input = samples;
        if (this.filter != null) {
            input = this.filter.sliceRange(samples, firstRow, lastRow);
        }
        UnsignedFrame frame = new UnsignedFrame();
        int startColumn = (this.shortSettings.offset & 255) * 2;
        int endColumn = startColumn + (this.shortSettings.span & 255) * 2;
        ((ScanSettings)this.config).setBcPrfIndex(this.shortSettings.profile & 255);
        this.getShortLevel();
        ((ScanSettings)this.config).setBcSteerIndex(this.shortSettings.pulseMode & 255);
        ((ScanSettings)this.config).updateShortState();
        FilterSettings settings = this.historyState;
        int rowCount = settings.interpolate ? lastRow / 2 - firstRow / 2 + 1 : lastRow - firstRow + 1;
        int medianPasses;
        int windowSize;
        if (settings.medianMode == 1) {
            medianPasses = 2;
            windowSize = 3;
        } else {
            medianPasses = 1;
            if (settings.medianMode == 2) {
                windowSize = 5;
            } else {
                windowSize = 3;
            }
        }
        int averagePasses;
        if (settings.averageMode == 1) {
            averagePasses = 1;
        } else if (settings.averageMode == 2) {
            averagePasses = 2;
        } else {
            averagePasses = 0;
        }
        if (settings.mergeEnabled) {
            input = settings.mergeSecondary(input, image, firstRow, lastRow, settings.mergeParameter);
        }
        int startCell = startColumn / 2;
        int endCell = endColumn / 2;
        int radius = windowSize / 2;
        byte[] source = new byte[input.length];
        // median filter on unsigned values, written back into the input
        for (int pass = 0; pass < medianPasses; ++pass) {
            // The snapshot is taken from input at the start of each pass, so the second pass in
            // median mode 1 sees the first pass's result.
            System.arraycopy(input, 0, source, 0, input.length);
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startCell; column <= endCell; ++column) {
                    byte[] neighbours = new byte[49];
                    int count = 0;
                    for (int neighbourRow = row - radius; neighbourRow <= row + radius; ++neighbourRow) {
                        if (neighbourRow >= 0 && neighbourRow < rowCount) {
                            for (int neighbourColumn = column - radius; neighbourColumn <= column + radius; ++neighbourColumn) {
                                if (neighbourColumn >= startCell && neighbourColumn <= endCell) {
                                    neighbours[count] = source[neighbourRow * 256 + neighbourColumn];
                                    ++count;
                                }
                            }
                        }
                    }
                    for (int sorted = 0; sorted < count - 1; ++sorted) {
                        for (int index = 0; index < count - 1 - sorted; ++index) {
                            // The comparison masks with 255, so bytes sort as 0..255 and 200 ranks
                            // above 100.
                            if ((neighbours[index] & 255) > (neighbours[index + 1] & 255)) {
                                byte swap = neighbours[index];
                                neighbours[index] = neighbours[index + 1];
                                neighbours[index + 1] = swap;
                            }
                        }
                    }
                    // Picks the middle of the sorted window (count/2), which for an even count at
                    // a border is the upper of the two middle values.
                    input[row * 256 + column] = neighbours[count / 2];
                }
            }
        }
        if (averagePasses > 0) {
            byte[] averaged = new byte[input.length];
            System.arraycopy(input, 0, averaged, 0, input.length);
            byte[] previous = new byte[input.length];
            for (int pass = 0; pass < averagePasses; ++pass) {
                System.arraycopy(averaged, 0, previous, 0, input.length);
                for (int row = 0; row < rowCount; ++row) {
                    for (int column = startCell; column <= endCell; ++column) {
                        byte[] neighbours = new byte[49];
                        int sum = 0;
                        int count = 0;
                        for (int neighbourRow = row - 1; neighbourRow <= row + 1; ++neighbourRow) {
                            if (neighbourRow >= 0 && neighbourRow < rowCount) {
                                for (int neighbourColumn = column - 1; neighbourColumn <= column + 1; ++neighbourColumn) {
                                    if (neighbourColumn >= startCell && neighbourColumn <= endCell) {
                                        neighbours[count] = (byte)(previous[neighbourRow * 256 + neighbourColumn] & 255);
                                        // Summing masked values gives an unsigned mean; 250, 250
                                        // and 10 average to 170.
                                        sum += neighbours[count] & 255;
                                        ++count;
                                    }
                                }
                            }
                        }
                        averaged[row * 256 + column] = (byte)(sum / count & 255);
                    }
                }
            }
            byte[] result = new byte[input.length];
            System.arraycopy(averaged, 0, result, 0, input.length);
            input = result;
        }
        int length = input.length;
        byte[] mask = new byte[length];
        int cellCount = rowCount * 256;
        for (int index = 0; index < cellCount; ++index) {
            // The test reads the bytes as signed, so stored values 0, 1 and 255 are the ones
            // counted as not significant.
            if (input[index] < 2 && input[index] > -2) {
                mask[index] = 0;
            } else {
                mask[index] = 1;
            }
        }
        if (settings.unsignedMasks.size() > 0 && length != settings.unsignedMasks.get(0).length) {
            settings.unsignedMasks.clear();
        }
        settings.unsignedMasks.add(mask);
        while (settings.unsignedMasks.size() > 5) {
            settings.unsignedMasks.remove(0);
        }
        // drop cells that were not significant in at least 3 of the last 5 frames
        if (settings.unsignedMasks.size() >= 5) {
            byte[] gated = new byte[cellCount];
            System.arraycopy(input, 0, gated, 0, cellCount);
            for (int index = 0; index < cellCount; ++index) {
                int hits = 0;
                for (int history = 0; history < 5; ++history) {
                    hits += settings.unsignedMasks.get(history)[index];
                }
                if (hits < 3) {
                    gated[index] = 0;
                }
            }
            input = gated;
        }
        if (!assertionsDisabled && startCell > endCell) {
            throw new AssertionError();
        }
        // double the horizontal resolution (256 -> 512 per row)
        byte[] expanded = new byte[cellCount * 2];
        for (int row = 0; row < rowCount; ++row) {
            for (int column = startCell; column <= endCell; ++column) {
                int rowStart = row * 256;
                expanded[rowStart * 2 + column * 2] = input[rowStart + column];
            }
            for (int column = startCell * 2 + 1; column < endCell * 2; column += 2) {
                int index = row * 256 * 2 + column;
                // Columns between copied cells take the unsigned midpoint, so 200 and 100 give 150
                // rather than a signed result.
                expanded[index] = (byte)(((expanded[index - 1] & 255) + (expanded[index + 1] & 255)) / 2 & 255);
            }
        }
        if (settings.interpolate) {
            if (!assertionsDisabled && startColumn > endColumn) {
                throw new AssertionError();
            }
            int interpolatedRows = rowCount * 2 - 1;
            byte[] interpolated = new byte[interpolatedRows * 512];
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    interpolated[row * 2 * 512 + column] = expanded[row * 512 + column];
                }
            }
            for (int row = 1; row < interpolatedRows; row += 2) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    interpolated[row * 512 + column] = (byte)(((interpolated[(row - 1) * 512 + column] & 255)
                            + (interpolated[(row + 1) * 512 + column] & 255)) / 2 & 255);
                }
            }
            rowCount = interpolatedRows;
            expanded = interpolated;
        }
        for (int pass = 0; pass < 1; ++pass) {
            byte[] snapshot = new byte[expanded.length];
            System.arraycopy(expanded, 0, snapshot, 0, expanded.length);
            // dilate: neighbourhood maximum
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    // Starting at 0, the smallest unsigned value, any value in the window can
                    // replace it.
                    byte highest = 0;
                    for (int neighbourRow = row - 1; neighbourRow <= row + 1; ++neighbourRow) {
                        if (neighbourRow >= 0 && neighbourRow < rowCount) {
                            for (int neighbourColumn = column - 1; neighbourColumn <= column + 1; ++neighbourColumn) {
                                if (neighbourColumn >= startColumn && neighbourColumn <= endColumn) {
                                    byte value = snapshot[neighbourRow * 512 + neighbourColumn];
                                    if ((value & 255) > (highest & 255)) {
                                        highest = value;
                                    }
                                }
                            }
                        }
                    }
                    expanded[row * 512 + column] = highest;
                }
            }
            System.arraycopy(expanded, 0, snapshot, 0, expanded.length);
            // erode: neighbourhood minimum
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    // -1 is 255 when masked, the largest unsigned value, so any smaller window
                    // value replaces it.
                    byte lowest = -1;
                    for (int neighbourRow = row - 1; neighbourRow <= row + 1; ++neighbourRow) {
                        if (neighbourRow >= 0 && neighbourRow < rowCount) {
                            for (int neighbourColumn = column - 1; neighbourColumn <= column + 1; ++neighbourColumn) {
                                if (neighbourColumn >= startColumn && neighbourColumn <= endColumn) {
                                    byte value = snapshot[neighbourRow * 512 + neighbourColumn];
                                    if ((value & 255) < (lowest & 255)) {
                                        lowest = value;
                                    }
                                }
                            }
                        }
                    }
                    expanded[row * 512 + column] = lowest;
                }
            }
        }
        byte[] history = settings.unsignedHistory;
        if (history != null && history.length == expanded.length) {
            byte[] blended = new byte[expanded.length];
            for (int row = 0; row < rowCount; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    int index = row * 512 + column;
                    // A brighter new value is taken at once, and a dimmer one is blended; with
                    // factor 4, new 40 and old 200 give 40*3/4 + 200/4 = 80.
                    if ((expanded[index] & 255) > (history[index] & 255)) {
                        blended[index] = expanded[index];
                    } else {
                        int value = expanded[index] & 255;
                        int factor = settings.smoothingFactor;
                        blended[index] = (byte)(value * (factor - 1) / factor + (history[index] & 255) / factor);
                    }
                }
            }
            settings.unsignedHistory = blended;
        } else {
            settings.unsignedHistory = expanded;
        }
        return frame;
    }

/**
 * Builds the 16-byte short-settings command, or returns null when the tick is not a multiple of
 * five or nothing changed since the last send. Clearing dirty here means edits made between sends
 * go out together in one command.
 */
public byte[] buildShortCommand(int tick) {
    byte[] output = null;

    if (tick % 5 != 0) {
        return output;
    }

    if (this.shortSettings.dirty) {
        this.shortSettings.dirty = false;
        output = new byte[16];
        output[0] = 88;
        output[1] = -123;
        output[2] = 0;
        output[3] = 0;
        // Offset and span are already stored halved by setEnabled, so they are sent without
        // further scaling.
        output[4] = this.shortSettings.offset;
        output[5] = this.shortSettings.span;
        output[6] = this.shortSettings.frequency;
        output[7] = this.shortSettings.profile;
        output[8] = this.shortSettings.reserved;
        output[9] = this.shortSettings.level;
        output[10] = this.shortSettings.pulseMode;
        output[11] = this.shortSettings.filterMode;
        if (this.shortSettings.mirrored) {
            // In mirrored mode the row window is flipped and the bounds swapped; with 128 total
            // rows and rows 10..40, bytes 12 and 13 become 127-40 = 87 and 127-10 = 117.
            byte lastIndex = (byte) ((byte)(this.shortSettings.totalRows & 255) - 1);
            output[12] = (byte) ((byte) (lastIndex - this.shortSettings.lastRow) & 255);
            output[13] = (byte) ((byte) (lastIndex - this.shortSettings.firstRow) & 255);
        } else {
            output[12] = this.shortSettings.firstRow;
            output[13] = this.shortSettings.lastRow;
        }
        output[14] = 0;
        output[15] = 0;

        int sum = 0;
        for (int index = 0; index <= 15; ++index) {
            sum += output[index] & 255;
        }
        // Byte 15 is set so the unsigned sum of all 16 bytes is 0 modulo 256; if the other bytes
        // sum to 300, 300 & 255 = 44 and byte 15 becomes 212.
        output[15] = (byte) (0 - (sum & 255) & 255);

        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < 16; ++index) {
            buffer.append("  " + output[index]);
        }
    }
    return output;
}

/**
 * Long-settings counterpart of buildShortCommand, with the same five-tick gating, dirty clearing
 * and zero-sum checksum in byte 15.
 */
public byte[] buildLongCommand(int tick) {
    byte[] output = null;
    if (tick % 5 == 0 && this.longSettings.dirty) {
        this.longSettings.dirty = false;
        output = new byte[16];
        output[0] = 89;
        output[1] = (byte) -107;
        output[2] = (byte) 0;
        output[3] = (byte) 0;
        if (this.longSettings.mirrored) {
            // In mirrored mode the beam index is counted from the other end; with beamCount 128
            // and beam 10 the byte sent is 117.
            output[4] = (byte) (((byte) this.longSettings.beamCount) - 1 - this.longSettings.beam);
        } else {
            output[4] = (byte) this.longSettings.beam;
        }
        output[5] = (byte) this.longSettings.profile;
        output[6] = (byte) this.longSettings.base;
        output[7] = (byte) this.longSettings.presetValue;
        output[8] = (byte) this.longSettings.contrast;
        output[9] = (byte) this.longSettings.frequency;
        output[10] = this.longSettings.level;
        output[11] = this.longSettings.scaleIndex;
        output[12] = (byte) 0;
        output[13] = (byte) 0;
        output[14] = (byte) 0;
        output[15] = (byte) 0;
        int sum = 0;
        for (int index = 0; index <= 15; index++) {
            sum += output[index] & 255;
        }
        output[15] = (byte) ((255 & (0 - (sum & 255))) & 255);
    }
    return output;
}

@Override
public void onImageData(byte[] data) {
    ++this.frameCount;
    if (this.isHolding()) {
        return;
    }
    // feed returns below 2 while a frame is still being assembled; 2 and 3 both mean a frame is
    // ready, and 3 also makes modes 0 and 1 skip delivery.
    int status = this.scanner.feed(data);
    if (status < 2) {
        return;
    }
    ++this.completedFrames;
    SonarFrameBuffer assembler = this.scanner;
    byte flags = assembler.lastFlag;
    byte[] image = assembler.getImage();
    byte[] samples = this.scanner.getLowerImage();
    if (this.filter != null) {
        // The chunk reversal applies to the main image only; samples from getLowerImage keep their
        // original order.
        image = this.filter.reverseChunks(image);
    }
    int currentStreamMode = this.getStreamMode();
    if (this.renderer != null) {
        // Only when bit 7 of the frame flag is set is the image re-rendered, using the sign of the
        // steer angle: 1 for negative, 2 for positive, 0 for straight.
        if ((flags & 128) != 0) {
            int range = ((ScanSettings)this.config).decodeSteerIndex(flags);
            int direction = ((ScanSettings)this.config).getSteerAngle(range);
            int mode = this.getMode();
            int curveDirection = direction < 0 ? 1 : (direction > 0 ? 2 : 0);
            image = this.renderer.process(image, curveDirection, mode);
        }
        if (image == null) {
            return;
        }
    }
    // Playback runs only in stream mode 7 and is stopped on any other completed frame.
    if (7 == currentStreamMode) {
        TrackPlayer.instance.setPlaying(true);
    } else {
        TrackPlayer.instance.setPlaying(false);
    }
    FrameState imageFrame;
    // Modes 0 and 1 need no lower image and produce a bare FrameState, while modes 5 to 7 return
    // without a frame when samples is missing.
    if (currentStreamMode != 0 && currentStreamMode != 1) {
        if (samples == null) {
            return;
        }
        if (5 == currentStreamMode) {
            imageFrame = this.processSigned(samples, image);
        } else if (6 == currentStreamMode) {
            imageFrame = this.processUnsigned(samples, image);
        } else if (7 == currentStreamMode) {
            imageFrame = this.processRaw(this.scanner.getRawImage());
        } else {
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
            return;
        }
    } else {
        if (status == 3) {
            return;
        }
        imageFrame = new FrameState();
    }
    StoredRecord frame = imageFrame;
    // A duplicate of the configuration is attached so later setting changes do not alter the state
    // recorded with this frame; the live config is used only if duplicate returns null.
    SonarParams activeConfig = ((ScanSettings)this.config).duplicate();
    if (activeConfig == null) {
        activeConfig = this.config;
    }
    frame.timestamp = this.scanner.lastUpdate;
    frame.state = activeConfig;
    frame.mode = this.getMode();
    frame.level = this.getBrightness();
    imageFrame.frameWidth = this.header.size;
    imageFrame.valid = this.isEnabled();
    imageFrame.frameHeight = this.getRange();
    imageFrame.frameCount = this.mode2;
    int rows = activeConfig.params.size;
    int columns = activeConfig.params.period;
    // The image must match rows times columns from the configuration exactly, so a stale or
    // partial frame is dropped silently.
    if (rows <= 0 || columns <= 0 || rows * columns != image.length) {
        return;
    }
    ImageProcessor enhancer = ImageProcessor.getInstance();
    enhancer.setStage(imageFrame.frameCount);
    enhancer.selectPreset(this.getDelay());
    // The enhancer is a shared instance, so its stage and preset are set immediately before each
    // call.
    frame.data = enhancer.processFrame(image, activeConfig.params.size, activeConfig.params.period);
    DeviceManager frameListener = null;
    // Stream mode 1 converts the frame through Frame.fromSource with the current line index, and a
    // null result drops the frame.
    if (this.index == 1) {
        frame = Frame.fromSource(frame, this.lineIndex);
        if (frame == null) {
            return;
        }
        frameListener = this.deviceManager;
        if (frameListener == null) {
            return;
        }
    } else {
        frameListener = this.deviceManager;
        if (frameListener == null) {
            return;
        }
    }
    frameListener.notifyUpdate(frame);
}        

/**
 * Only the low byte of the band index is written to the header size.
 */
public void setBand(int band) {
    this.header.setSize((byte)(band & 255));
}

/**
 * The stream mode is the inherited index field; onImageData and buildStatusBytes use values 0, 1,
 * 5, 6 and 7.
 */
public int getStreamMode() {
    return this.index;
}

@Override
public void setEnabled(boolean changed) {
    if (changed) {
        int offset = ((ScanSettings)this.config).getBcStartPoint();
        int span = ((ScanSettings)this.config).getBcVolume();
        int firstRow = ((ScanSettings)this.config).getBcLineStart();
        int lastRow = ((ScanSettings)this.config).getBcLineEnd();
        int level = ((ScanSettings)this.config).getBcGain();
        int profile = ((ScanSettings)this.config).getBcPrfIndex();
        int frequency = ((ScanSettings)this.config).getBcFocusPos();
        int pulseMode = ((ScanSettings)this.config).getBcSteerIndex();
        int filterMode = ((ScanSettings)this.config).getBcWfIndex();
        int minOffset = ((ScanSettings)this.config).getMinShortOffset();
        int minSpan = ((ScanSettings)this.config).getMinShortSpan();
        int maxSpan = ((ScanSettings)this.config).getMaxShortSpan();
        // Offset is raised to its minimum and span clamped to its limits before the fit check
        // below.
        if (offset < minOffset) {
            offset = minOffset;
        }
        if (span < minSpan) {
            span = minSpan;
        } else if (span > maxSpan) {
            span = maxSpan;
        }
        // Offset and span are applied only if they fit inside the row period; otherwise the stored
        // values, focus and band stay as they were.
        if (offset + span < this.config.params.period) {
            // The stored bytes hold half the column values, which buildShortCommand sends and the
            // filter chains double again.
            this.shortSettings.offset = (byte)(255 & offset / 2);
            this.shortSettings.dirty = true;
            int halfSpan = span / 2;
            this.shortSettings.span = (byte)(255 & halfSpan);
            this.shortSettings.dirty = true;
            int mode = this.getMode();
            if (!assertionsDisabled && (mode > 3 || mode < 0)) {
                throw new AssertionError();
            }
            // The target depth is the window midpoint in columns times the range scale for the
            // current mode; offset 40 and span 60 give (30 + 40) times the scale.
            float target = (halfSpan + offset) * this.config.getRange(mode);
            int count = ((ScanSettings)this.config).getBcFocusCount();
            float bestDistance = 1E06F;
            int best = 0;
            // Linear search for the focus whose depth is nearest the target; on equal distances
            // the earlier index wins, and with no focus entries index 0 is used.
            for (int index = 0; index < count; ++index) {
                float distance = Math.abs(((ScanSettings)this.config).getBcFocusDepth(index) - target);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = index;
                }
            }
            this.setShortFrequency(best);
            this.setBand(this.findBand(offset, span));
            ((ScanSettings)this.config).setBcStartPoint(offset);
            ((ScanSettings)this.config).setBcVolume(span);
        }
        
        // Row bounds are written under the same lock the filter chains use to read them, so a
        // frame never sees a new first row with an old last row.
        synchronized (this) {
            // The window must lie inside the frame and have first before last, and its row count
            // must be 16..64; rows 10..40 give 31 and are accepted, while rows 10..20 give 11 and
            // leave the previous window in place.
            if (firstRow >= 0 && lastRow < this.config.params.size - 1 && lastRow > firstRow) {
                int rowCount = lastRow - firstRow + 1;
                if (rowCount >= 16 && rowCount <= 64) {
                    this.shortSettings.firstRow = (byte)(255 & firstRow);
                    this.shortSettings.dirty = true;
                    this.shortSettings.lastRow = (byte)(255 & lastRow);
                    this.shortSettings.dirty = true;
                    ((ScanSettings)this.config).setBcLineStart(firstRow);
                    ((ScanSettings)this.config).setBcLineEnd(lastRow);
                }
            }
        }
        // Level is clamped to 0..100, matching the limit getShortLevel applies when reading it
        // back.
        if (level < 0) {
            level = 0;
        } else if (level > 100) {
            level = 100;
        }
        this.shortSettings.level = (byte)(255 & level);
        this.shortSettings.dirty = true;
        ((ScanSettings)this.config).setBcGain(level);
        // An out-of-range profile index falls back to 0 instead of being rejected.
        if (profile >= ((ScanSettings)this.config).getModeCount()) {
            profile = 0;
        }
        this.shortSettings.profile = (byte)(255 & profile);
        this.shortSettings.dirty = true;
        ((ScanSettings)this.config).setBcPrfIndex(profile);
        this.setShortFrequency(frequency);
        this.shortSettings.pulseMode = (byte)(255 & pulseMode);
        this.shortSettings.dirty = true;
        ((ScanSettings)this.config).setBcSteerIndex(pulseMode);
        this.shortSettings.filterMode = (byte)(255 & filterMode);
        this.shortSettings.dirty = true;
        ((ScanSettings)this.config).setBcWfIndex(filterMode);
        int base = ((ScanSettings)this.config).getBdStartPoint();
        int preset = ((ScanSettings)this.config).getBdVolumeIndex();
        int beam = ((ScanSettings)this.config).getBdLinePos();
        int longProfile = ((ScanSettings)this.config).getBdSteerIndex();
        int longLevel = ((ScanSettings)this.config).getBdGain();
        int threshold = ((ScanSettings)this.config).getBdAngle();
        int contrast = ((ScanSettings)this.config).getBdDynamicRange();
        int longFrequency = ((ScanSettings)this.config).getBdFocusPos();
        int scaleIndex = ((ScanSettings)this.config).getBdPrfIndex();
        // Base is kept between 20 and period - 17; with a period of 256 the upper bound is 239.
        if (base < 20) {
            base = 20;
        } else {
            int maxBase = this.config.params.period - 1 - 16;
            if (base > maxBase) {
                base = maxBase;
            }
        }
        // Like the short offset, the long base is stored halved and doubled again where it is
        // read.
        this.longSettings.base = (byte)(255 & base / 2);
        this.longSettings.dirty = true;
        ((ScanSettings)this.config).setBdStartPoint(base);
        // Frequency and band are first chosen from the clamped base and the current preset step.
        int step = this.getPresetStep();
        this.setLongFrequency(this.findLongFrequency(base, step));
        this.setBand(this.findBand(base, step));
        // A valid preset replaces presetValue, so the step is recomputed and frequency and band
        // are chosen again from the stored base doubled back to columns.
        if (preset >= 0 && preset < ((ScanSettings)this.config).getPointCount()) {
            ((ScanSettings)this.config).setBdVolumeIndex(preset);
            this.longSettings.dirty = true;
            this.longSettings.presetValue = (byte)(255 & ((ScanSettings)this.config).getOffsetAt(preset));
            this.longSettings.dirty = true;
            step = this.getPresetStep();
            int doubledBase = (this.longSettings.base & 255) * 2;
            this.setLongFrequency(this.findLongFrequency(doubledBase, step));
            this.setBand(this.findBand(doubledBase, step));
        }
        if (longProfile >= ((ScanSettings)this.config).getBdSteerCount()) {
            longProfile = 0;
        }
        this.longSettings.profile = (byte)(255 & longProfile);
        this.longSettings.dirty = true;
        ((ScanSettings)this.config).setBdSteerIndex(longProfile);
        // A negative beam leaves the previous beam unchanged, and a beam past the last row is
        // clamped to size - 1.
        if (beam >= 0) {
            if (beam >= this.config.params.size) {
                beam = this.config.params.size - 1;
            }
            this.longSettings.beam = (byte)(beam & 255);
            this.longSettings.dirty = true;
            ((ScanSettings)this.config).setBdLinePos(beam);
        }
        if (longLevel < 0) {
            longLevel = 0;
        } else if (longLevel > 100) {
            longLevel = 100;
        }
        this.longSettings.level = (byte)(255 & longLevel);
        this.longSettings.dirty = true;
        ((ScanSettings)this.config).setBdGain(longLevel);
        this.longSettings.threshold = threshold;
        ((ScanSettings)this.config).setBdAngle(threshold);
        this.longSettings.contrast = (byte)(255 & contrast);
        this.longSettings.dirty = true;
        ((ScanSettings)this.config).setBdDynamicRange(contrast);
        this.setLongFrequency(longFrequency);
        this.longSettings.scaleIndex = (byte)(255 & scaleIndex);
        this.longSettings.dirty = true;
        ((ScanSettings)this.config).setBdPrfIndex(scaleIndex);
        
    }
    // Runs whether or not changed is set, after all settings have been applied.
    super.setEnabled(changed);
}

/**
 * Stores only the low byte for the command, while the configuration receives the full value.
 */
public void setLongFrequency(int frequency) {
    this.longSettings.frequency = (byte)(frequency & 255);
    this.longSettings.dirty = true;
    ((ScanSettings)this.config).setBdFocusPos(frequency);
}

/**
 * Same pattern as setLongFrequency for the short block; setEnabled calls it both with a
 * nearest-focus index and with the configured focus position.
 */
public void setShortFrequency(int frequency) {
    this.shortSettings.frequency = (byte)(frequency & 255);
    this.shortSettings.dirty = true;
    ((ScanSettings)this.config).setBcFocusPos(frequency);
}

/**
 * The masked value is never negative, so only the upper clamp to 100 can take effect.
 */
public int getShortLevel() {
    int level = this.shortSettings.level & 255;
    return level < 0 ? 0 : (level > 100 ? 100 : level);
}

public int getScaleIndex() {
    return this.longSettings.scaleIndex & 255;
}

/**
 * Rounds presetValue divided by the mode's divisor to the nearest whole step; value 45 with
 * divisor 10 gives (45 + 5) / 10 = 5, and a divisor of 0 gives step 1.
 */
public int getPresetStep() {
    int presetValue = (int)this.longSettings.presetValue & 255;
    int mode = this.getMode();
    int stepSize = this.config.params.divisors[mode];
    if (stepSize == 0) {
        return 1;
    }
    return (presetValue + stepSize / 2) / stepSize;
}

/**
 * Returns the index of the long focus depth nearest the point base + step/2 scaled by the mode's
 * range; the first index wins ties and 0 is returned when there are no entries.
 */
public int findLongFrequency(int base, int step) {
    int mode = this.getMode();
    if (!assertionsDisabled && (mode > 3 || mode < 0)) {
        throw new AssertionError();
    }
    float scale = this.config.getRange(mode);
    // step/2 uses integer division, so a step of 5 adds 2 columns before scaling.
    float target = (base + step / 2) * scale;
    int count = ((ScanSettings)this.config).getBdFocusCount();
    float bestDistance = 1E06F;
    int best = 0;
    for (int index = 0; index < count; ++index) {
        float distance = ((ScanSettings)this.config).getBdFocusDepth(index) - target;
        if (distance < 0.0F) {
            distance = -distance;
        }
        if (distance < bestDistance) {
            best = index;
            bestDistance = distance;
        }
    }
    return best;
}

/**
 * Picks the band whose mean calibration tick value is nearest the same scaled target used by
 * findLongFrequency, keeping the first band on ties.
 */
public int findBand(int base, int step) {
    int mode = this.getMode();
    float scale = this.config.getRange(mode);
    float target = (base + step / 2) * scale;
    int bandCount = ((ScanSettings)this.config).calibration.fundamentalCount;
    // The sample count is taken from band 0 and used for every band, so the calibration must
    // contain at least one band with rows of equal length.
    int sampleCount = ((ScanSettings)this.config).calibration.fundamentalTicks[0].length;
    float bestDistance = 1E06F;
    int best = 0;
    for (int band = 0; band < bandCount; ++band) {
        float sum = 0.0F;
        for (int sample = 0; sample < sampleCount; ++sample) {
            sum += ((ScanSettings)this.config).calibration.fundamentalTicks[band][sample];
        }
        float distance = sum / sampleCount - target;
        if (distance < 0.0F) {
            distance = -distance;
        }
        if (distance < bestDistance) {
            best = band;
            bestDistance = distance;
        }
    }
    return best;
}

/**
 * Only a disconnect has an effect: both frame counters reset and playback stops; connecting does
 * nothing here.
 */
public void setConnected(boolean connected) {
    if (!connected) {
        this.completedFrames = 0;
        this.frameCount = 0;
        TrackPlayer.instance.setPlaying(false);
    }
}

@Override
public void decreaseLevel() {
    if (this.currentLevel <= 30) {
        return;
    }
    this.setLevel(this.currentLevel - 1);
}

@Override
public void onStatus(byte[] response) {
    super.onStatus(response);
    if (response.length >= 4 && response[0] == 90 && response[1] == -91) {
        this.reportedLevel = response[3] & 127;
    }
}     

@Override
public void increaseLevel() {
    if (this.currentLevel >= 105) {
        return;
    }
    this.setLevel(this.currentLevel + 1);
}

@Override
public void setLevel(int level) {
    level = level < 30 ? 30 : (level > 105 ? 105 : level);
    super.setLevel(level);
    this.currentLevel = level;
    this.levelHoldFrames = 8;
}

@Override
public void setMode(int mode) {
    mode = mode < 0 ? 0 : (mode > 3 ? 3 : mode);
    super.setMode(mode);
    this.activeMode = mode;
    this.modeHoldFrames = 8;
}

@Override
public int getBrightness() {
    return this.reportedLevel;
}

@Override
public byte[] buildStatusBytes(int tick) {
    byte[] status = super.buildStatusBytes(tick);
    if (status.length < 4) {
        return status;
    }
    int mode = this.index;
    // Modes 5 and 6 map to 2, mode 7 to 3 and all others to 0, placed in bits 2 and 3 of byte 2.
    int modeBits = mode == 5 || mode == 6 ? 2 : (mode == 7 ? 3 : 0);
    status[2] = (byte)(modeBits << 2 | status[2]);
    // Clearing mask 0x13 zeroes bits 0, 1 and 4, so the old mode and old hold flag are dropped
    // while the new bits 2 and 3 stay. With mode 7 and activeMode 2, byte 2 ends with bits 2 and 3
    // set plus value 2.
    status[2] = (byte)(status[2] & ~0x13);
    status[2] = (byte)(status[2] | this.activeMode & 3);
    status[3] = 0;
    int level = this.currentLevel;
    status[3] = (byte)(status[3] | level & 127);
    // While the hold lasts, bit 7 of byte 3 marks the level as changed; once it ends, a differing
    // device level of at least 30 replaces currentLevel and the config gain.
    if (this.levelHoldFrames > 0) {
        --this.levelHoldFrames;
        status[3] = (byte)(status[3] | 128);
    } else if (level != this.reportedLevel && this.reportedLevel >= 30) {
        // adopt the level reported by the device, once it has reported one
        this.currentLevel = this.reportedLevel;
        this.config.setGain(this.reportedLevel);
    }
    // Bit 4 of byte 2 flags a pending mode change during the hold; afterwards activeMode follows
    // getMode and the zoom is updated only when they differ.
    if (this.modeHoldFrames > 0) {
        --this.modeHoldFrames;
        status[2] = (byte)(status[2] | 16);
    } else {
        int currentMode = this.getMode();
        if (this.activeMode != currentMode) {
            this.activeMode = currentMode;
            this.config.setZoom(currentMode);
        }
    }
    return status;
}

@Override
public byte[] buildCommandBytes(int tick) {
    byte[] baseCommand = super.buildCommandBytes(tick);
    byte[] shortCommand = this.buildShortCommand(tick);
    byte[] longCommand = this.buildLongCommand(tick);
    return ProfileBase.concat(ProfileBase.concat(baseCommand, shortCommand), longCommand);
}

}
