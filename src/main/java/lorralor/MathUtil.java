package lorralor;

/**
 * Local implementations of exp, ln and pow.
 */
public final class MathUtil {

    /**
     * Computes e raised to d using a series expansion.
     * @param d exponent
     * @return e to the power of d
     */
    public static double exp(double d)
    {
      // Series sum of d^k/k! for k from 0 to 48. A negative exponent uses e^-d = 1/e^d, keeping
      // every term positive.
      if(d == 0.0D) return 1.0D;
      double res = 1.0D;
      boolean negative = d < 0.0D;
      if(negative) d = -d;
      double term = d / 1.0D;
      for(long l = 2L; l < 50L; l++)
      {
        res += term;
        term *= d;
        term /= l;
      }

      if(negative) res = 1.0D / res;
      return res;
    }

    /**
    * Series computation of the natural log of a positive value of one or less
    * @param d positive value
    * @return natural log of the value, NaN if not positive
     */
    private static double lnSeries(double d)
    {
        double returnedDouble = 0.0D;
        if(d > 0.0D) {
            double sum = 0.0D;
            int i = 0;
            // Doubles into (1, 2], then halves back into (0.5, 1]; e.g. 0.3 becomes 0.6 with i =
            // 1, and ln 0.3 = ln 0.6 - ln 2.
            while(d > 0.0D && d <= 1.0D){
                d *= 2.0D;
                i++;
            }

            d /= 2.0D;
            i--;
            // ln d = 2(z + z^3/3 + z^5/5 ...) with z = (d-1)/(d+1); for d in (0.5, 1], |z| <= 1/3,
            // so 25 odd terms suffice.
            double dmodded = ( d - 1.0D) / ( d + 1.0D);
            double pow = dmodded;
            double term = dmodded;
            double squared = dmodded * pow;

           //repeat for a maximum number of k, add each calculated step to a summed total
            for(long l = 1L; l < 50L; l += 2L) {
                    sum += term / l;
                    term *= squared;
            }

            sum *= 2.0D;

            for(int j = 0; j<i; j=j+1) {
                    // ln 2 is subtracted once per net doubling.
                    sum += -0.69314718055994529D;
            }

            returnedDouble = sum;
        }
        else
            return (0.0D / 0.0D);
        return returnedDouble;
    }

    /**
    * Natural log; values above 1 are inverted before the series is applied
    * @param value double
    * @return the ln of the value
     */
    public static double ln(double value) {
        double result = 0.0D;
        if(value > 0.0D) {
            if(value == 1.0D) {
                return 0.0D;
            }
            else {
                // ln v = -ln(1/v), so the series only ever sees values in (0, 1).
                if(value > 1.0D){
                    double flipped = 1.0D / value;
                    return -lnSeries(flipped);
                }
                else {
                    result = lnSeries(value);
                }
            }
        } else {
            result = 0.0D / 0.0D;
        }
        return result;
    }

    /**
    * Calc base raised to power
    * @param base double
    * @param power double
    * @return base raised to power
     */
    public static double pow(double base, double power) {
        double cumulative = 0.0D;
        // Base 0 gives 0 even for zero or negative powers; base 1 is checked before power 0.
        if(base == 0.0D)
            cumulative = 0.0D;
        else if(base == 1.0D)
            cumulative = 1.0D;
        else if(power == 0.0D)
            cumulative = 1.0D;
        else if(power == 1.0D)
            cumulative = base;
        else {
            long rounded = (long)Math.floor(power);
            boolean flag = power == rounded;
            if(flag) {
                boolean negative = power < 0.0D;
                cumulative = base;
                long i = 1L;
                // Runs |power| - 1 times; e.g. pow(2, -3) builds 8, then returns 0.125.
                while(i < (negative ? -rounded : rounded)){
                    cumulative *= base;
                    i++;
                }
                if(negative) cumulative = 1.0D / cumulative;
            }
            else
            if(base > 0.0D)
                cumulative = exp(power * ln(base));
            else
                cumulative = 0.0D / 0.0D;
        }
        return cumulative;
    }
}
