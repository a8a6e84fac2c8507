/*
 * Blends three consecutive raw frames into one output image for one of four levels. A configure
 * method first builds the per-level sampling grids: ScanGrid entries for the linear path, or Grid
 * entries for the convex path once configureAdvanced has run. Each process call appends a frame
 * and its direction tag to a three-deep history. Once the last three frames carry each of the tags
 * 0, 1 and 2, it mixes them pixel by pixel through the selected grid's cells into that grid's
 * shared output array. An optional repeat check can swap in the previously kept result, and every
 * non-null result is returned as a fresh copy.
 */
package app.device;

import java.util.ArrayList;

public class FrameProcessor {
    /**
     * One Grid per level, indexed by currentLevel; filled only by configureAdvanced and read only
     * when advancedMode is set.
     */
    public Grid[] convexGrids;
    public boolean advancedMode;
    /**
     * One ScanGrid per level, filled by configure or configureBasic. Slots stay null until then,
     * so process needs a configure call first.
     */
    public ScanGrid[] linearGrids;
    public int frameHeight;
    /**
     * Parallel to selectorHistory: entry k of both lists belongs to the same process call, oldest
     * first, and both are trimmed to three entries.
     */
    public ArrayList<byte[]> bufferHistory;
    /**
     * Level whose grids are in use; starts at 0. A change in process empties both histories, so
     * frames from different levels are never blended together.
     */
    public int currentLevel;
    public int frameWidth;
    /**
     * Private copy of the latest result that passed the repeat check, returned in place of a new
     * result when the newest buffer repeats the one before it.
     */
    public byte[] lastFrame;
    /**
     * Tells process whether lastFrame may be returned. It is set after the first stored result,
     * and a caller can also set it beforehand.
     */
    public boolean hasLastFrame;
    public ArrayList<Byte> selectorHistory;
    /**
     * Enables the repeat check at the end of process.
     */
    public boolean smoothing;
    public int mode;

    public FrameProcessor() {
        super();
        this.selectorHistory = new ArrayList<>();
        this.bufferHistory = new ArrayList<>();
        this.linearGrids = new ScanGrid[4];
        this.advancedMode = false;
        this.convexGrids = new Grid[4];
    }

    /**
     * Builds linear grids from a calibration table: width is its line count, height the params
     * period, and each level's sample step is 780000 divided by sampleRate / divisors[i]. For
     * example, sampleRate 40,000,000 with divisor 2 gives a rate of 20,000,000 and a step of
     * 0.039. Clearing the histories first keeps frames sized for the old grids out of the next
     * blend.
     */
    public void configure(CalibrationTable device) {
        this.selectorHistory.clear();
        this.bufferHistory.clear();
        this.frameWidth = device.getLineCount();
        this.frameHeight = device.params.period;
        float pitch = device.getRatio();
        float steerAngle = device.getScale();
        int i = 0;


        while (i < 4) {
            double rate = device.params.sampleRate / device.params.divisors[i];
            this.linearGrids[i] = new ScanGrid(this.frameWidth, this.frameHeight, pitch, steerAngle, ((float) (780000.0 / rate)));

            ++i;
        }
    }

    /**
     * Builds one convex Grid per level. All four share radius, span and tilt and differ only by
     * spacings[i], so spacings needs at least four entries.
     */
    public void configureAdvanced(int width, int height, double radius, double span, double tilt, float[] spacings) {
        // Once set, process always uses convexGrids. configureBasic does not reset it.
        this.advancedMode = true;
        this.selectorHistory.clear();
        this.bufferHistory.clear();
        this.frameWidth = width;
        this.frameHeight = height;
        int i = 0;

        while (i < 4) {
            this.convexGrids[i] = new Grid(width, height, radius, span, tilt, spacings[i]);
            ++i;
        }
    }

    /**
     * Builds one linear ScanGrid per level from caller-supplied geometry, with sampleSteps[i] as
     * level i's step. The histories are cleared for the same reason as in configure.
     */
    public void configureBasic(int width, int height, float pitch, float steerAngle, float[] sampleSteps) {
        // Only checked when assertions are enabled. A shorter array otherwise fails at
        // sampleSteps[i].
        assert 4 == sampleSteps.length;

        this.selectorHistory.clear();
        this.bufferHistory.clear();
        this.frameWidth = width;
        this.frameHeight = height;
        int i = 0;

        while (i < 4) {
            this.linearGrids[i] = new ScanGrid(width, height, pitch, steerAngle, sampleSteps[i]);
            ++i;
        }
    }

    /**
     * Returns null for a direction outside 0..2, for a level outside 0..3, until three frames are
     * buffered, or while the last three frames lack one of each tag. For example, tags 0,1,2
     * blend, but 0,1,1 returns null because no base frame is present. buffer must hold as many
     * bytes as the level's grid has cells, and at least 2560 bytes when smoothing is on.
     */
    public byte[] process(byte[] buffer, int direction, int level) {
        byte[] result;
        byte[] fallbackFrame = null;
        byte[] previousFrame = null;
        byte[] baseFrame = null;

        if (direction < 0 || direction > 2) {
            return null;
        }

        if (level < 0 || level >= 4) {
            return null;
        }

        // A new level starts a fresh history, so this call and the next one return null while it
        // refills.
        if (level != this.currentLevel) {
            this.selectorHistory.clear();
            this.bufferHistory.clear();
            this.currentLevel = level;
        }

        // Directions 1 and 2 pick the base and previous frames. Direction 0 becomes the fallback.
        Byte selector = new Byte(((byte) (direction & 255)));
        this.selectorHistory.add(selector);
        this.bufferHistory.add(buffer);

        // Dropping the oldest entry keeps the three most recent frames; the two lists grow and
        // shrink together.
        if (this.selectorHistory.size() > 3) {
            this.selectorHistory.remove(0);
        }

        if (this.bufferHistory.size() > 3) {
            this.bufferHistory.remove(0);
        }

        if (this.selectorHistory.size() < 3) {
            return null;
        }

        if (this.selectorHistory.size() != 3) {
            return null;
        }

        if (this.currentLevel < 0 || this.currentLevel >= 4) {
            return null;
        }

        // Sort the three buffered frames by their selector kind
        for (int k = 0; k < 3; ++k) {
            // If a tag appears twice, the later frame wins. Another tag is then missing, and the
            // null check below rejects the set.
            Byte kind = this.selectorHistory.get(k);

            if (kind.byteValue() == 2) {
                baseFrame = this.bufferHistory.get(k);
            } else if (kind.byteValue() == 1) {
                previousFrame = this.bufferHistory.get(k);
            } else {
                fallbackFrame = this.bufferHistory.get(k);
            }
        }

        if (baseFrame == null || previousFrame == null || fallbackFrame == null) {
            return null;
        }

        if (this.advancedMode) {
            int i = 0;
            // Cells are stored column-major, at index x * rows + y, and the loop visits all rows *
            // columns of them.
            Grid grid = this.convexGrids[this.currentLevel];

            while (i < grid.rows * grid.columns) {
                // The fallback frame always contributes with a fixed weight of 4 before any
                // sampled terms are added.
                int sum = (fallbackFrame[i] & 255) * 4;
                int weight;

                if (grid.forwardCells[i].inside) {
                    // Bilinear sample from the base frame
                    Grid.Cell cell = grid.forwardCells[i];
                    // Neighbours reuse the edge sample at the last row and column, so no read
                    // steps past either one.
                    int upperLeft = (cell.x0 * grid.rows) + cell.y0;
                    int lowerLeft = upperLeft;
                    if (cell.y0 < grid.rows - 1) {
                        lowerLeft = upperLeft + 1;
                    }

                    int upperRight = upperLeft;
                    int lowerRight = lowerLeft;
                    if (cell.x0 < grid.columns - 1) {
                        upperRight = upperLeft + grid.rows;
                        lowerRight = lowerLeft + grid.rows;
                    }

                    int sampleA = baseFrame[upperLeft] & 255;
                    int sampleB = baseFrame[lowerLeft] & 255;
                    int sampleC = baseFrame[upperRight] & 255;
                    int sampleD = baseFrame[lowerRight] & 255;

                    // fracX weights the x0 column and fracY the y0 row, each out of 256, so >> 16
                    // removes both scales. For example, fracX = fracY = 128 with A = B = 100 and C
                    // = D = 200 gives 9830400 >> 16 = 150.
                    int value = ((sampleA * cell.fracX + sampleC * (256 - cell.fracX)) * cell.fracY
                            + (sampleB * cell.fracX + sampleD * (256 - cell.fracX)) * (256 - cell.fracY)) >> 16;
                    if (value > 255) {
                        value = 255;
                    }

                    // cell.level weights this sample against the fallback. For example, fallback
                    // 80, sample 150 and level 4 with no reverse term give (320 + 600) / 8 = 115.
                    sum += value * cell.level;
                    weight = cell.level + 4;
                } else {
                    weight = 4;
                }

                // The reverse cell adds the previous frame the same way, weighted by its own
                // level.
                if (grid.reverseCells[i].inside) {
                    // Bilinear sample from the previous frame
                    Grid.Cell cell = grid.reverseCells[i];
                    int upperLeft = (cell.x0 * grid.rows) + cell.y0;
                    int lowerLeft = upperLeft;
                    if (cell.y0 < grid.rows - 1) {
                        lowerLeft = upperLeft + 1;
                    }

                    int upperRight = upperLeft;
                    int lowerRight = lowerLeft;
                    if (cell.x0 < grid.columns - 1) {
                        upperRight = upperLeft + grid.rows;
                        lowerRight = lowerLeft + grid.rows;
                    }

                    int sampleA = previousFrame[upperLeft] & 255;
                    int sampleB = previousFrame[lowerLeft] & 255;
                    int sampleC = previousFrame[upperRight] & 255;
                    int sampleD = previousFrame[lowerRight] & 255;

                    int value = ((sampleA * cell.fracX + sampleC * (256 - cell.fracX)) * cell.fracY
                            + (sampleB * cell.fracX + sampleD * (256 - cell.fracX)) * (256 - cell.fracY)) >> 16;
                    if (value > 255) {
                        value = 255;
                    }

                    sum += value * cell.level;
                    weight += cell.level;
                }

                // Dividing by the summed weights gives a weighted mean of the fallback and
                // whichever samples applied.
                int value = sum / weight;
                if (value > 255) {
                    value = 255;
                }

                if (value < 0) {
                    value = 0;
                }

                // Written into the grid's own array, which the next call overwrites. The copy at
                // the end keeps returned images independent of it.
                grid.bytes[i] = (byte) (value & 255);
                ++i;
            }

            result = grid.bytes;
        } else {
            int i = 0;
            ScanGrid grid = this.linearGrids[this.currentLevel];

            // i advances with column fastest, so i = row * height + column, the same layout the
            // position lookups below use for the source frames.
            for (int row = 0; row < grid.width; ++row) {
                for (int column = 0; column < grid.height; ++column, ++i) {
                    ScanGrid.Cell cell = grid.cells[i];
                    // Here fallbackTaps sets the fallback frame's weight, in place of the fixed 4
                    // of the convex path.
                    int weight = cell.fallbackTaps;
                    int value = (fallbackFrame[i] & 255) * weight;

                    // A negative baseLine marks a cell with no base-frame sample.
                    if (cell.baseLine >= 0) {
                        int position = (cell.baseLine * grid.height) + cell.baseSample;
                        int upper = (baseFrame[position] & 255);
                        // Reads the next line with no edge clamp, so baseLine must be less than
                        // width - 1.
                        int lower = (baseFrame[grid.height + position] & 255);

                        // Linear blend between two adjacent lines in 32nds. For example, baseBlend
                        // 24 with upper 100 and lower 200 gives (2400 + 1600) / 32 = 125.
                        int sample = (upper * cell.baseBlend + lower * (32 - cell.baseBlend)) / 32;
                        if (sample > 255) {
                            sample = 255;
                        }

                        value += sample * cell.baseTaps;
                        weight += cell.baseTaps;
                    }

                    if (cell.previousLine >= 0) {
                        int position = (cell.previousLine * grid.height) + cell.previousSample;

                        int upper = (previousFrame[position] & 255);
                        // This is the same next-line read as the base branch, so previousLine must
                        // also be less than width - 1.
                        int lower = (previousFrame[grid.height + position] & 255);

                        int sample = (upper * cell.previousBlend + lower * (32 - cell.previousBlend)) / 32;
                        if (sample > 255) {
                            sample = 255;
                        }

                        value += sample * cell.previousTaps;
                        weight += cell.previousTaps;
                    }

                    // Divides by zero if fallbackTaps is 0 and neither sampled term applies.
                    value /= weight;
                    if (value > 255) {
                        value = 255;
                    }

                    grid.pixels[i] = (byte) (value & 255);
                }
            }

            // Like grid.bytes, this array is reused by the next call.
            result = grid.pixels;
        }

        if (this.smoothing && result != null) {
            // Compare bytes 2058..2559 of the two newest buffers; a repeat reuses the stored result
            byte[] thirdFrame = this.bufferHistory.get(2);
            byte[] secondFrame = this.bufferHistory.get(1);
            int matches = 0;

            for (int k = 2058; k < 2560; ++k) {
                // Only strictly positive bytes of the newest buffer are compared, and any mismatch
                // ends the scan with matches reset to 0. A range with no positive bytes also
                // leaves matches at 0, so it counts as new.
                if (thirdFrame[k] > 0) {
                    if (thirdFrame[k] != secondFrame[k]) {
                        matches = 0;
                        break;
                    }

                    ++matches;
                }
            }

            // A new frame refreshes lastFrame with a copy, since result points at the grid array
            // that later calls overwrite.
            if (matches <= 0) {
                this.lastFrame = new byte[result.length];
                System.arraycopy(result, 0,
                        this.lastFrame, 0, result.length);
                this.hasLastFrame = true;
            } else if (this.hasLastFrame) {
                result = this.lastFrame;
            } else {
                // A repeat before any result has been stored yields null.
                result = null;
            }
        }

        if (result != null) {
            // The caller gets its own copy, so neither the grid arrays nor lastFrame can be
            // changed through it.
            byte[] copy = new byte[result.length];
            System.arraycopy(result, 0,
                    copy, 0, result.length);
            return copy;
        }

        return null;
    }


}
