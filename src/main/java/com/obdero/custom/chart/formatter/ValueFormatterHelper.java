package com.obdero.custom.chart.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Writes axis values into a char buffer from its end, the way the axis renderers read them back
 * (the last n chars of the buffer). A label, when given, is used as is; otherwise the number is
 * written with the locale's decimal separator.
 */
public class ValueFormatterHelper {
    public static final int DEFAULT_DIGITS_NUMBER = 0;
    private int decimalDigitsNumber = DEFAULT_DIGITS_NUMBER;
    private char[] appendedText = new char[0];
    private char[] prependedText = new char[0];
    private char decimalSeparator = '.';

    public void determineDecimalSeparator() {
        NumberFormat numberFormat = NumberFormat.getInstance();
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat) numberFormat).getDecimalFormatSymbols();
            decimalSeparator = symbols.getDecimalSeparator();
        }
    }

    public void setDecimalDigitsNumber(int decimalDigitsNumber) {
        this.decimalDigitsNumber = Math.max(0, decimalDigitsNumber);
    }

    public void setAppendedText(char[] appendedText) {
        this.appendedText = appendedText == null ? new char[0] : appendedText;
    }

    public void setPrependedText(char[] prependedText) {
        this.prependedText = prependedText == null ? new char[0] : prependedText;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    /**
     * @return the number of chars written at the end of formattedValue
     */
    public int formatFloatValueWithPrependedAndAppendedText(char[] formattedValue, float value, char[] label) {
        if (label != null) {
            // The label replaces the number; it is copied to the end of the buffer.
            int labelLength = Math.min(label.length, formattedValue.length);
            System.arraycopy(label, 0, formattedValue, formattedValue.length - labelLength, labelLength);
            return labelLength;
        }
        int end = formattedValue.length;
        int charsNumber = 0;
        // appended text goes last
        for (int i = appendedText.length - 1; i >= 0 && end - charsNumber > 0; i--) {
            formattedValue[end - 1 - charsNumber++] = appendedText[i];
        }
        charsNumber += formatFloat(formattedValue, value, end - charsNumber, decimalDigitsNumber);
        for (int i = prependedText.length - 1; i >= 0 && end - charsNumber > 0; i--) {
            formattedValue[end - 1 - charsNumber++] = prependedText[i];
        }
        return charsNumber;
    }

    /**
     * Writes value right-aligned so that its last char lands at index end - 1. Returns the number
     * of chars written. For example 12.345 with 2 digits writes "12.35".
     */
    private int formatFloat(char[] buffer, float value, int end, int digits) {
        String text = String.format(java.util.Locale.US, "%." + digits + "f", value);
        if (digits > 0) {
            text = text.replace('.', decimalSeparator);
        }
        int length = Math.min(text.length(), end);
        for (int i = 0; i < length; i++) {
            buffer[end - 1 - i] = text.charAt(text.length() - 1 - i);
        }
        return length;
    }
}
