/*
 * Wraps one JSEvent value as a message; the only constant, UPDATE_NIGHT_MODE, carries the string
 * key js_update_night_event that getName returns.
 */
package com.evveza.adreader.service.Event;

public class JSMessageEvent {

    public enum JSEvent {
        UPDATE_NIGHT_MODE("js_update_night_event");

        public String name;

        JSEvent(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    public JSMessageEvent(JSEvent event) {
        this.event = event;
    }

    public JSEvent event;

    public JSEvent getEvent() {
        return event;
    }

}
