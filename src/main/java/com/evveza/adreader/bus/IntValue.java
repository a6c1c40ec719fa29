package com.evveza.adreader.bus;

/**
 * Event payload that carries an int; subclasses add a flag or text.
 */
public class IntValue {
    public int value;

    public IntValue(int value){
        this.value = value;
    }
}
