/*
 * Turns a grayscale luminance image into a black and white BitMatrix using local thresholds
 * instead of one global cut. It first computes a black point for each 8x8 block, then tests every
 * pixel in a block against the mean of the surrounding 5x5 block black points. Images under 40
 * pixels in either dimension use the superclass's global histogram method instead. The result is
 * cached in binaryMatrix, so later calls return the same matrix without recomputing.
 */
package unnamed;

import java.lang.reflect.Array;

public final class LocalThresholdBinarizer extends GlobalHistogramBinarizer {
    public BitMatrix binaryMatrix;

    public LocalThresholdBinarizer(LuminanceSource luminanceSource) {
        super(luminanceSource);
    }

    @Override
    public final BitMatrix getBlackMatrix() throws BinarizerException {
        BitMatrix cached = this.binaryMatrix;
        if (cached != null) {
            return cached;
        }
        LuminanceSource luminanceSource = this.source;
        int width = luminanceSource.width;
        int height = luminanceSource.height;
        // The fallback result is cached too, so this size check runs only on the first call.
        if (width < 40 || height < 40) {
            BitMatrix blackMatrix = super.getBlackMatrix();
            this.binaryMatrix = blackMatrix;
            return blackMatrix;
        }
        byte[] luminances = luminanceSource.getMatrix();
        // Rounds up to whole blocks: width 45 gives 5 full blocks plus a partial one, so 6.
        int subWidth = width >> 3;
        if ((width & 7) != 0) {
            subWidth++;
        }
        int subHeight = height >> 3;
        if ((height & 7) != 0) {
            subHeight++;
        }
        // A partial last block is shifted back to end on the image edge, so it overlaps the
        // previous block instead of reading past the data. For width 45, the sixth block starts at
        // 37 instead of 40.
        int maxYOffset = height - 8;
        int maxXOffset = width - 8;
        int[] dimensions = new int[2];
        dimensions[1] = subWidth;
        dimensions[0] = subHeight;
        Class cls = Integer.TYPE;
        // Reflection builds an int[subHeight][subWidth] array, with rows indexed by block y and
        // columns by block x.
        int[][] blackPoints = (int[][]) Array.newInstance((Class<?>) cls, dimensions);
        // One black point per 8x8 block
        for (int y = 0; y < subHeight; y++) {
            int yOffset = y << 3;
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            for (int x = 0; x < subWidth; x++) {
                int xOffset = x << 3;
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int offset = (yOffset * width) + xOffset;
                int min = 255;
                int max = 0;
                int sum = 0;
                int row = 0;
                while (row < 8) {
                    for (int col = 0; col < 8; col++) {
                        int pixel = luminances[offset + col] & 255;
                        sum += pixel;
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    // Once the spread passes 24, min and max no longer matter, so the inner loop
                    // only adds up the remaining rows. It leaves row at 8, and the trailing row++
                    // makes it 9, which ends the outer loop.
                    if (max - min > 24) {
                        // Enough contrast: only sum up the remaining rows
                        while (true) {
                            row++;
                            offset += width;
                            if (row >= 8) {
                                break;
                            }
                            for (int col = 0; col < 8; col++) {
                                sum += luminances[offset + col] & 255;
                            }
                        }
                    }
                    row++;
                    offset += width;
                }
                // Divides by 64, the pixel count of a block, to get the mean luminance.
                int average = sum >> 6;
                // A low-contrast block gets half its minimum as its black point. When left and
                // upper neighbours exist, their weighted average (left counted twice) replaces it
                // if the block minimum is lower. Example: left 80, up 60, up-left 40 gives
                // (160+60+40)/4 = 65, so a block with min 50 gets 65.
                if (max - min <= 24) {
                    average = min / 2;
                    if (y > 0 && x > 0) {
                        int neighborAverage = ((blackPoints[y][x - 1] * 2) + blackPoints[y - 1][x] + blackPoints[y - 1][x - 1]) / 4;
                        if (min < neighborAverage) {
                            average = neighborAverage;
                        }
                    }
                }
                blackPoints[y][x] = average;
            }
        }
        BitMatrix matrix = new BitMatrix(width, height);
        for (int y = 0; y < subHeight; y++) {
            int yOffset = y << 3;
            if (yOffset > maxYOffset) {
                yOffset = maxYOffset;
            }
            // Clamps the window centre into [2, subHeight-3] so rows top-2 to top+2 stay in range.
            // The 40-pixel minimum guarantees at least 5 blocks, so this range is never empty.
            // With 6 block rows, row 0 uses centre 2 and row 5 uses centre 3.
            int top = y < 2 ? 2 : Math.min(y, subHeight - 3);
            for (int x = 0; x < subWidth; x++) {
                int xOffset = x << 3;
                if (xOffset > maxXOffset) {
                    xOffset = maxXOffset;
                }
                int left = x < 2 ? 2 : Math.min(x, subWidth - 3);
                int sum = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    int[] blackRow = blackPoints[top + dy];
                    sum = blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2] + sum;
                }
                // Mean of the 25 block black points; pixels at or below it are set.
                int threshold = sum / 25;
                int offset = (yOffset * width) + xOffset;
                int row = 0;
                while (row < 8) {
                    for (int col = 0; col < 8; col++) {
                        // Edge blocks overlap their neighbours, so pixels in the overlap are
                        // tested once for each block that covers them.
                        if ((luminances[offset + col] & 255) <= threshold) {
                            matrix.set(xOffset + col, yOffset + row);
                        }
                    }
                    row++;
                    offset += width;
                }
            }
        }
        this.binaryMatrix = matrix;
        return matrix;
    }
}
