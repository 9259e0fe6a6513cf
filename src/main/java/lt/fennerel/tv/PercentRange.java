/*
 * Stores percents as fractions, e.g. 25 becomes 0.25; getMinPercent multiplies back to 25.
 */
package lt.fennerel.tv;

public class PercentRange {
    public float minFraction, maxFraction;
    PercentRange(int min, int max){
        minFraction = min / 100.0f;
        maxFraction = max / 100.0f;
    }

    float getMinPercent(){
        return minFraction * 100;
    }
}
