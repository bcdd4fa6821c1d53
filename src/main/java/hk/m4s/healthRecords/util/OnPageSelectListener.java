/*
 * Callback invoked with the index of the page that was just selected.
 */
package hk.m4s.healthRecords.util;

public interface OnPageSelectListener {
    void select(int position);
}
