package com.obdero.custom.spinner;

/**
 * Turns a data item of a {@link NiceSpinner} into the text shown for it.
 */
public interface SpinnerTextFormatter<T> {
    CharSequence format(T item);
}
