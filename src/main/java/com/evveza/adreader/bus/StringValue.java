/*
 * Pairs an int code with a text string.
 */
package com.evveza.adreader.bus;

public class StringValue extends IntValue{
    public String text;

    public StringValue(int code,String text) {
        super(code);
        this.text = text;
    }
}
