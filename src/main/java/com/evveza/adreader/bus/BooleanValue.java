/*
 * Pairs an int code with a boolean flag unboxed from b.
 */
package com.evveza.adreader.bus;

public class BooleanValue extends IntValue {
    public boolean flag;

    public BooleanValue(int code,Boolean b) {
        super(code);
        flag = b;
    }
}
