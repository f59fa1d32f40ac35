/*
 * Turns a grayscale luminance source into a black-and-white bit grid using one global threshold.
 * getBlackMatrix samples four rows into a 32-bucket histogram. estimateBlackPoint then finds the
 * valley between the histogram's two main peaks, and every pixel darker than that threshold is set
 * in the grid. The row buffer and histogram array belong to the instance and are reused by every
 * call.
 */
package unnamed;

public class GlobalHistogramBinarizer {

    public static final byte[] EMPTY = new byte[0];
    public final LumaSource source;
    public byte[] luminances;
    /**
     * There are 32 buckets, each covering 8 of the 256 luminance values.
     */
    public final int[] buckets;

    public GlobalHistogramBinarizer(LumaSource source) {
        this.source = source;
        this.luminances = EMPTY;
        this.buckets = new int[32];
    }

    public static int estimateBlackPoint(int[] histogram) throws NoCodeFoundException {

        int numBuckets = histogram.length;
        int firstPeakSize = 0;
        int maxBucketCount = 0;
        int firstPeak = 0;
        // Finds the tallest bucket. Ties keep the lowest index, because only a strictly larger
        // count replaces the current peak.
        for (int x = 0; x < numBuckets; x++) {
            int count = histogram[x];
            if (count > firstPeakSize) {
                firstPeak = x;
                firstPeakSize = count;
            }
            if (count > maxBucketCount) {
                maxBucketCount = count;
            }
        }
        int secondPeak = 0;
        int secondPeakScore = 0;
        for (int x = 0; x < numBuckets; x++) {
            int distance = x - firstPeak;
            // Weighting by squared distance favours a second peak far from the first. For example,
            // count 50 at distance 10 scores 5,000 and beats count 200 at distance 3, which scores
            // 1,800.
            int score = histogram[x] * distance * distance;
            if (score > secondPeakScore) {
                secondPeak = x;
                secondPeakScore = score;
            }
        }
        // Make firstPeak the higher of the two bucket indices
        if (firstPeak <= secondPeak) {
            int temp = firstPeak;
            firstPeak = secondPeak;
            secondPeak = temp;
        }
        // With 32 buckets, 32 / 16 = 2, so the peaks must be at least 3 buckets apart. An all-zero
        // histogram leaves both peaks at 0 and always throws.
        if (firstPeak - secondPeak <= numBuckets / 16) {
            throw NoCodeFoundException.getInstance();
        }
        int x = firstPeak - 1;
        int bestValleyScore = -1;
        int bestValley = x;
        for (; x > secondPeak; x--) {
            int fromSecond = x - secondPeak;
            // A valley scores highest when it is far from the darker (lower-index) peak, away from
            // the brighter one, and low in count relative to the tallest bucket.
            int score = fromSecond * fromSecond * (firstPeak - x) * (maxBucketCount - histogram[x]);
            if (score > bestValleyScore) {
                bestValley = x;
                bestValleyScore = score;
            }
        }
        // Shifting left by 3 maps the bucket back to a luminance value; for example, bucket 12
        // gives threshold 96.
        return bestValley << 3;
    }

    public BitGrid getBlackMatrix() throws NoCodeFoundException {

        LumaSource luminanceSource = this.source;
        int width = luminanceSource.width;
        int height = luminanceSource.height;
        BitGrid bitMatrix = new BitGrid(width, height);
        // The row buffer only ever grows, so a wider earlier image leaves its larger array in
        // place.
        if (this.luminances.length < width) {
            this.luminances = new byte[width];
        }
        for (int i = 0; i < 32; i++) {
            this.buckets[i] = 0;
        }
        // Sample four rows from the middle of the image to build the histogram
        for (int rowIndex = 1; rowIndex < 5; rowIndex++) {
            // Rows sit at 1/5 through 4/5 of the height, and columns span 1/5 up to 4/5 of the
            // width. For a 100 by 100 image, that is rows 20, 40, 60 and 80, and columns 20
            // through 79.
            byte[] row = luminanceSource.getRow((height * rowIndex) / 5, this.luminances);
            int right = (width * 4) / 5;
            for (int x = width / 5; x < right; x++) {
                int bucket = (row[x] & 255) >> 3;
                int[] counts = this.buckets;
                counts[bucket] = counts[bucket] + 1;
            }
        }
        int blackPoint = estimateBlackPoint(this.buckets);
        byte[] matrix = luminanceSource.getMatrix();
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // A pixel turns black only when strictly darker than the threshold; the 255 mask
                // reads each signed byte as 0 to 255.
                if ((matrix[offset + x] & 255) < blackPoint) {
                    bitMatrix.set(x, y);
                }
            }
        }
        return bitMatrix;
    }
}
