/*
 * Immutable value for an absolute SVG elliptical-arc command, built by the path parser from seven
 * numbers per arc: two radii, theta, the isMoreThanHalf and isPositiveArc flags, and the last two
 * numbers as arcStartX and arcStartY. equals and hashCode cover all seven fields, and toString
 * prints them in the form ArcTo(...).
 */
package unnamed;

public final class ArcToSegment extends PathSegment {
    public final float arcStartX;
    public final float arcStartY;
    public final boolean isMoreThanHalf;
    public final boolean isPositiveArc;
    public final float theta;
    public final float horizontalEllipseRadius;
    public final float verticalEllipseRadius;

    public ArcToSegment(float horizontalEllipseRadius, float verticalEllipseRadius, float theta, boolean isMoreThanHalf, boolean isPositiveArc, float arcStartX, float arcStartY) {
        super(3);
        this.horizontalEllipseRadius = horizontalEllipseRadius;
        this.verticalEllipseRadius = verticalEllipseRadius;
        this.theta = theta;
        this.isMoreThanHalf = isMoreThanHalf;
        this.isPositiveArc = isPositiveArc;
        this.arcStartX = arcStartX;
        this.arcStartY = arcStartY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ArcToSegment)) return false;
        ArcToSegment ah = (ArcToSegment) obj;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        return Float.compare(this.horizontalEllipseRadius, ah.horizontalEllipseRadius) == 0 &&
        Float.compare(this.verticalEllipseRadius, ah.verticalEllipseRadius) == 0 &&
        Float.compare(this.theta, ah.theta) == 0 &&
        this.isMoreThanHalf == ah.isMoreThanHalf &&
        this.isPositiveArc == ah.isPositiveArc &&
        Float.compare(this.arcStartX, ah.arcStartX) == 0 &&
        Float.compare(this.arcStartY, ah.arcStartY) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds in every field that equals compares, with 31 as the step factor throughout.
        return Float.hashCode(this.arcStartY) + Bits.mixFloat(this.arcStartX, Bits.mixBoolean(Bits.mixBoolean(Bits.mixFloat(this.theta, Bits.mixFloat(this.verticalEllipseRadius, Float.hashCode(this.horizontalEllipseRadius) * 31, 31), 31), 31, this.isMoreThanHalf), 31, this.isPositiveArc), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ArcTo(horizontalEllipseRadius=");
        sb.append(this.horizontalEllipseRadius);
        sb.append(", verticalEllipseRadius=");
        sb.append(this.verticalEllipseRadius);
        sb.append(", theta=");
        sb.append(this.theta);
        sb.append(", isMoreThanHalf=");
        sb.append(this.isMoreThanHalf);
        sb.append(", isPositiveArc=");
        sb.append(this.isPositiveArc);
        sb.append(", arcStartX=");
        sb.append(this.arcStartX);
        sb.append(", arcStartY=");
        sb.append(this.arcStartY);
        sb.append(')');
        return sb.toString();
    }
}
