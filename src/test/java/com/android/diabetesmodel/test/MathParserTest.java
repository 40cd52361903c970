/*
 * Checks that MathParser.processEquation evaluates sums and products of integers and decimals, and
 * that an expression containing a letter throws IllegalArgumentException.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.datapoints.MathParser;

import org.junit.Assert;
import org.junit.Test;

public class MathParserTest {

    @Test
    public void testIt() {
        // Results are doubles, so each comparison uses a tolerance of 1e-8.
        Assert.assertEquals(2d, MathParser.processEquation("1+1"), 0.00000001);
        Assert.assertEquals(7d, MathParser.processEquation("2*3.5"), 0.00000001);
        Assert.assertEquals(72d, MathParser.processEquation("2*3.5+65"), 0.00000001);

        try {
            Assert.assertEquals(72d, MathParser.processEquation("2*3.5+A*565"), 0.00000001);
            // Assert.fail throws AssertionError, which the catch below does not take, so the test
            // fails if no IllegalArgumentException is raised.
            Assert.fail();
        } catch (IllegalArgumentException e){}
    }
}
