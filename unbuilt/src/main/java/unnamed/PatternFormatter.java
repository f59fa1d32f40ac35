/*
 * Decodes a 60-bit buffer into text by appending a value and then a weight, with mode choosing the
 * bracketed code and how the weight is adjusted. In mode 0 the code is fixed and the weight is
 * used as it is; otherwise weights below 10000 get one code, and larger ones get another and lose
 * 10000. Example: weight 12345 outside mode 0 gives code "(3203)" and weight 2345.
 */
package unnamed;

public final class PatternFormatter extends WeightDecoder {
    /** 0 writes a fixed code; any other value picks the code by the weight. */
    public final byte mode;

    public PatternFormatter(BitBuffer bits, byte mode) {
        super(bits);
        this.mode = mode;
    }

    @Override
    public final String decode() throws DecodeException {
        // Any size other than exactly 60 bits is rejected with DecodeException.instance().
        if (((BitBuffer) bits).size != 60)
            throw DecodeException.instance();
        StringBuilder sb = new StringBuilder();
        appendValue(sb, 5);
        appendWeight(sb, 45, 15);
        return sb.toString();
    }

    @Override
    public final void appendWeightCode(StringBuilder sb, int i) {
        switch (mode) {
            case 0:
                sb.append("(3103)");
                break;
            default:
                if (i < 10000) {
                    sb.append("(3202)");
                } else {
                    sb.append("(3203)");
                }
        }
    }

    @Override
    public final int adjustWeight(int i) {
        switch (mode) {
            case 0:
                return i;
            default:
                return i < 10000 ? i : i - 10000;
        }
    }
}
