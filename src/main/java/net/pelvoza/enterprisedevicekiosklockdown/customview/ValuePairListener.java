/*
 * Callback for a change reported as a pair of integers, left and right.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

public interface ValuePairListener {
    void onValuesChanged(int left, int right);
}
