/*
 * Contract for reporting minimum and maximum intrinsic widths from a scope, and intrinsic heights
 * from a scope plus an input.
 */
package unnamed;

public interface IntrinsicSizer {

    int minIntrinsicWidth(IntrinsicScope scope);

    int maxIntrinsicWidth(IntrinsicScope scope);

    int minIntrinsicHeight(IntrinsicScope scope, IntrinsicInput input);

    int maxIntrinsicHeight(IntrinsicScope scope, IntrinsicInput input);

}
