package com.obdero.custom.chart.util;

public class FloatUtils {
    public final static int[] POW10 = {1, 10, 100, 1000, 10000, 100000, 1000000};

    /**
     * Writes the number right to left, ending just before offset, and returns how many chars it
     * wrote. The caller must leave that much room on the left. Example: -0.5f with 1 place writes
     * "-0.5" and returns 4.
     */
    public static int formatFloat(final char[] formattedChars, float value, int offset, int numDecimalPlaces, char decimalPoint) {
        if (numDecimalPlaces >= POW10.length) {
            offset -= 1;
            formattedChars[offset] = '.';
            return 1;
        }

        // Zero is written as a single "0", whatever the number of decimal places.
        if (value == 0f) {
            formattedChars[offset - 1] = '0';
            return 1;
        }

        int charCount = 0;

        // Handling negative numbers, negative sign will occupy one position in our char[]
        boolean isNegative = value < 0f;
        if (isNegative) {
            value = -value;
        }

        if (numDecimalPlaces > POW10.length) {
            numDecimalPlaces = POW10.length - 1;
        }

        // This is a hack to handle problems with rounding, for example (0.49999154f + 0.5f) as int will be 0.
        long valueLong;
        // Rounds rather than truncates. For example 3.14f with 2 places gives 314.
        valueLong = Math.round(value * POW10[numDecimalPlaces]);
        int digitCounter = 0;
        // Keeps emitting digits until the integer part is used up and every decimal place is
        // filled. The decimal point counts toward digitCounter.
        while (valueLong != 0 || digitCounter < numDecimalPlaces + 1) {
            int digit = (int) (valueLong % 10);
            valueLong /= 10;
            formattedChars[offset - 1] = (char) (digit + '0');
            digitCounter += 1;
            offset -= 1;
            charCount += 1;
            if (digitCounter == numDecimalPlaces) {
                offset -= 1;
                formattedChars[offset] = decimalPoint;
                digitCounter += 1;
                charCount += 1;
            }
        }
        // move to the next free position on the left
        offset -= 1;

        // Adds a leading zero when the value is below one, so 0.05 comes out as "0.05" and not
        // ".05".
        if (formattedChars[offset + 1] == decimalPoint) {
            formattedChars[offset] = '0';
            offset -= 1;
            charCount += 1;
        }

        if (isNegative) {
            formattedChars[offset] = '-';
            charCount += 1;
        }

        return charCount;
    }
}
