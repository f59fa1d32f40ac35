/*
 * Holds either a fixed coefficient matrix or a growable float buffer, and parses SVG path data
 * using the buffer. parsePathData trims the string, finds each command letter, reads the numbers
 * after it into buffer.matrix, doubling the array when full, then turns them into segment objects
 * in groups whose size the command fixes. Numbers left over that do not fill a whole group are
 * dropped. The buffer array is rewritten on every command and can be replaced, so one buffer must
 * not serve two parses at once.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Chromatic adaptation matrix (Bradford). An instance made without a matrix serves as the
 * float buffer of the SVG path data parser.
 */
public final class ChromaticAdaptation {
    public static final ChromaticAdaptation BRADFORD_MATRIX = new ChromaticAdaptation(new float[]{0.8951f, -0.7502f, 0.0389f, 0.2664f, 1.7135f, -0.0685f, -0.1614f, 0.0367f, 1.0296f});
    /**
     * 0 for a matrix instance, 1 for a parser buffer; toString names only kind 0.
     */
    public final byte kind;
    /**
     * Not final because parsePathData swaps in a larger array when the buffer fills.
     */
    public float[] matrix;

    /** Parses SVG path data into path segments, using the buffer's array for the arguments. */
    public static ArrayList parsePathData(ChromaticAdaptation buffer, String pathData) {
        ArrayList points = new ArrayList<>();
        int length = pathData.length();
        int start;
        // trim leading and trailing whitespace
        for (start = 0; start < length && Equality.compare(pathData.charAt(start), 32) <= 0; start++) {}
        for (; length > start && Equality.compare(pathData.charAt(length - 1), 32) <= 0; length--) {}
        // Count of numbers stored so far for the current command.
        int currentPos = 0;
        while (start < length) {
            int iNextPosition;
            char command;
            // find the next command letter; 'e' belongs to exponents
            while (true) {
                iNextPosition = start + 1;
                command = pathData.charAt(start);
                // ORing with 0x20 folds upper case to lower, and the product test holds exactly
                // when the result lies between 'a' (97) and 'z' (122). Example: 'M' becomes 109,
                // and (109-122)*(109-97) = -156 is at most 0, so it is a command; '5' stays 53,
                // and (-69)*(-44) = 3036 is positive, so it is skipped.
                int lower = command | 0x20;
                if ((lower - 122) * (lower - 97) <= 0 && lower != 101) {
                    break;
                }
                // With no further letter before the end, command becomes '\0' and start moves to
                // the end, which ends the outer loop.
                if (iNextPosition >= length) {
                    command = '\0';
                    break;
                }
                start = iNextPosition;
            }
            if (command != '\0') {
                int lower = command | 0x20;
                // Z and z take no numbers, so reading is skipped for them.
                if (lower != 122) {
                    for (; iNextPosition < length && Equality.compare(pathData.charAt(iNextPosition), 32) <= 0; iNextPosition++) {}
                    boolean isArc = lower == 97;
                    currentPos = 0;
                    float data;
                    // Reads numbers until one comes back as NaN, meaning nothing parsed, or the
                    // text runs out.
                    do {
                        long endAndData;
                        // arc flags may be written without separators, one character each
                        if (isArc && 3 <= currentPos && currentPos < 5) {
                            // Capping the window at one character lets "a 5 5 0 11 10 10" read the
                            // flags as 1 and 1 and then the end point as 10 and 10.
                            endAndData = CloseUtils.nextFloat(iNextPosition, Math.min(iNextPosition + 1, length), pathData);
                        } else {
                            endAndData = CloseUtils.nextFloat(iNextPosition, length, pathData);
                        }
                        // The result packs the end index in the high 32 bits and the float's bits
                        // in the low 32.
                        iNextPosition = (int) (endAndData >>> 32);
                        data = Float.intBitsToFloat((int) (endAndData & 0xffffffffL));
                        if (!Float.isNaN(data)) {
                            float[] fArr = buffer.matrix;
                            int nextPos = currentPos + 1;
                            fArr[currentPos] = data;
                            // Growth keeps currentPos below the array length after every store.
                            // Example: with 9 slots, storing the ninth number gives nextPos 9,
                            // which is at least 9, so the array becomes 18 slots with the old
                            // values copied over.
                            if (nextPos >= fArr.length) {
                                System.arraycopy(fArr, 0, buffer.matrix = new float[nextPos * 2], 0, fArr.length);
                            }
                            currentPos = nextPos;
                        }
                        // Spaces and commas between numbers are skipped before the next read.
                        for (; iNextPosition < length && (Equality.compare(pathData.charAt(iNextPosition), 32) <= 0 || pathData.charAt(iNextPosition) == ','); iNextPosition++) {}
                    } while (iNextPosition < length && !Float.isNaN(data));
                }
                float[] args = buffer.matrix;
                int index = 2;
                switch (command) {
                    case 'A': {
                        // One segment per full group of seven. Example: 15 numbers give last = 8,
                        // so j takes 0 and 7, producing two arcs and dropping the fifteenth
                        // number.
                        int last = currentPos - 7;
                        for (int j = 0; j <= last; j += 7) {
                            // Any nonzero flag value counts as true.
                            points.add(new ArcToSegment(args[j], args[j + 1], args[j + 2], Float.compare(args[j + 3], 0.0f) != 0,
                                    Float.compare(args[j + 4], 0.0f) != 0, args[j + 5], args[j + 6]));
                        }
                        break;
                    }
                    case 'C': {
                        int last = currentPos - 6;
                        for (int j = 0; j <= last; j += 6) {
                            points.add(new CurveToSegment(args[j], args[j + 1], args[j + 2], args[j + 3], args[j + 4], args[j + 5]));
                        }
                        break;
                    }
                    case 'H': {
                        int last = currentPos - 1;
                        for (int j = 0; j <= last; j++) {
                            points.add(new HorizontalToSegment(args[j]));
                        }
                        break;
                    }
                    case 'L': {
                        int last = currentPos - 2;
                        for (int j = 0; j <= last; j += 2) {
                            points.add(new LineToSegment(args[j], args[j + 1]));
                        }
                        break;
                    }
                    case 'M': {
                        int last = currentPos - 2;
                        // A move with fewer than two numbers adds nothing; pairs after the first
                        // become line segments, as SVG defines for implicit move continuations.
                        if (last >= 0) {
                            points.add(new MoveTo(args[0], args[1]));
                            for (; index <= last; index += 2) {
                                points.add(new LineToSegment(args[index], args[index + 1]));
                            }
                        }
                        break;
                    }
                    case 'Q': {
                        int last = currentPos - 4;
                        for (int j = 0; j <= last; j += 4) {
                            points.add(new QuadToSegment(args[j], args[j + 1], args[j + 2], args[j + 3]));
                        }
                        break;
                    }
                    case 'S': {
                        int last = currentPos - 4;
                        for (int j = 0; j <= last; j += 4) {
                            points.add(new ReflectiveCurveToSegment(args[j], args[j + 1], args[j + 2], args[j + 3]));
                        }
                        break;
                    }
                    case 'T': {
                        int last = currentPos - 2;
                        for (int j = 0; j <= last; j += 2) {
                            points.add(new ReflectiveQuadToSegment(args[j], args[j + 1]));
                        }
                        break;
                    }
                    case 'V': {
                        int last = currentPos - 1;
                        for (int j = 0; j <= last; j++) {
                            points.add(new VerticalToSegment(args[j]));
                        }
                        break;
                    }
                    case 'Z':
                    case 'z': {
                        // Both cases add the same shared instance, since closing takes no
                        // arguments.
                        points.add(CloseSegment.INSTANCE);
                        break;
                    }
                    case 'a': {
                        int last = currentPos - 7;
                        for (int j = 0; j <= last; j += 7) {
                            points.add(new RelativeArcToSegment(args[j], args[j + 1], args[j + 2], Float.compare(args[j + 3], 0.0f) != 0,
                                    Float.compare(args[j + 4], 0.0f) != 0, args[j + 5], args[j + 6]));
                        }
                        break;
                    }
                    case 'c': {
                        int last = currentPos - 6;
                        for (int j = 0; j <= last; j += 6) {
                            points.add(new RelativeCurveToSegment(args[j], args[j + 1], args[j + 2], args[j + 3], args[j + 4], args[j + 5]));
                        }
                        break;
                    }
                    case 'h': {
                        int last = currentPos - 1;
                        for (int j = 0; j <= last; j++) {
                            points.add(new RelativeHorizontalToSegment(args[j]));
                        }
                        break;
                    }
                    case 'l': {
                        int last = currentPos - 2;
                        for (int j = 0; j <= last; j += 2) {
                            points.add(new RelativeLineToSegment(args[j], args[j + 1]));
                        }
                        break;
                    }
                    case 'm': {
                        int last = currentPos - 2;
                        if (last >= 0) {
                            points.add(new RelativeMoveToSegment(args[0], args[1]));
                            for (; index <= last; index += 2) {
                                points.add(new RelativeLineToSegment(args[index], args[index + 1]));
                            }
                        }
                        break;
                    }
                    case 'q': {
                        int last = currentPos - 4;
                        for (int j = 0; j <= last; j += 4) {
                            points.add(new RelativeQuadToSegment(args[j], args[j + 1], args[j + 2], args[j + 3]));
                        }
                        break;
                    }
                    case 's': {
                        int last = currentPos - 4;
                        for (int j = 0; j <= last; j += 4) {
                            points.add(new RelativeReflectiveCurveToSegment(args[j], args[j + 1], args[j + 2], args[j + 3]));
                        }
                        break;
                    }
                    case 't': {
                        int last = currentPos - 2;
                        for (int j = 0; j <= last; j += 2) {
                            points.add(new RelativeReflectiveQuadToSegment(args[j], args[j + 1]));
                        }
                        break;
                    }
                    case 'v': {
                        int last = currentPos - 1;
                        for (int j = 0; j <= last; j++) {
                            points.add(new RelativeVerticalToSegment(args[j]));
                        }
                        break;
                    }
                    default:
                        // Reached by letters in the a to z range that are not path commands, such
                        // as 'b' or 'X'.
                        throw new IllegalArgumentException("Unknown command for: " + command);
                }
                // Scanning resumes at the first character the number loop left unconsumed.
                start = iNextPosition;
            } else {
                start = iNextPosition;
            }
        }
        return points;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                return "Bradford";
            default:
                return super.toString();
        }
    }

    /**
     * Matrix instance of kind 0; the given array is stored as it is.
     */
    public ChromaticAdaptation(float[] matrix) {
        this.kind = 0;
        this.matrix = matrix;
    }

    /**
     * Kind 1 is the parser buffer, and its array starts out with nine slots.
     */
    public ChromaticAdaptation() {
        this.kind = 1;
        this.matrix = new float[9];
    }
}
