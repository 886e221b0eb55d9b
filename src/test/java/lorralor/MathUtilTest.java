package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The exp/ln/pow series that the Mercator tile maths and the datum conversions rest on. */
public class MathUtilTest {

    @Test
    public void seriesMatchTheLibraryFunctions() {
        // The tolerances are absolute, so each one bounds the difference from the library value
        // directly.
        assertEquals(Math.exp(2.5), MathUtil.exp(2.5), 1e-9);
        assertEquals(Math.exp(-1.2), MathUtil.exp(-1.2), 1e-12);
        assertEquals(Math.log(0.3), MathUtil.ln(0.3), 1e-12);
        assertEquals(Math.log(1234.5), MathUtil.ln(1234.5), 1e-9);
        assertEquals(Math.pow(2.0, 0.5), MathUtil.pow(2.0, 0.5), 1e-12);
    }

    @Test
    public void integerPowersAreExactAndBadInputIsNaN() {
        // tiles across the world at zoom level L: 2^(17-L)
        assertEquals(65536.0, MathUtil.pow(2.0, 16.0), 0.0);
        assertEquals(0.25, MathUtil.pow(2.0, -2.0), 0.0);
        // Bad input gives NaN rather than an exception.
        assertTrue(Double.isNaN(MathUtil.ln(-1.0)));
        assertTrue(Double.isNaN(MathUtil.pow(-2.0, 0.5)));
    }
}
