/*
 * Carries one int code; the flag and text value types extend it.
 */
package com.evveza.adreader.bus;

public class IntValue {
    public int code;

    public IntValue(int code){
        this.code = code;
    }
}
