/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: an int out
 * parameter, as the SDK's size getters fill it.
 */
package com.cyvabex.cloud.lemon;

public class MtcNumber {
    private int value;

    public int getValue() {
        return value;
    }

    void setValue(int value) {
        this.value = value;
    }
}
