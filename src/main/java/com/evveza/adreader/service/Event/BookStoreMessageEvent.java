/*
 * Carries a book store navigation message: an Event value naming the target tab or screen, plus an
 * optional channel tag and id for channel switches, and a tab position set after construction.
 * Each Event constant pairs with a lowercase string key that getName returns.
 */
package com.evveza.adreader.service.Event;

public class BookStoreMessageEvent {

    public enum Event {
        EVENT_TAB_BOOK_SHELF("event_tab_book_shelf"),
        EVENT_TAB_BOOK_STORE("event_tab_book_store"),
        EVENT_TAB_BOOK_CLASSIFY("event_tab_book_classify"),
        EVENT_TAB_BOOK_WELFARE("event_tab_book_welfare"),
        EVENT_TAB_BOOK_USER_CENTER("event_tab_book_user_center"),
        EVENT_TAB_V3_BOOK_CLASSIFY("event_tab_v3_book_classify"),
        EVENT_TAB_V3_BOOK_RANK("event_tab_v3_book_rank"),
        /**
         * This constant's key is event_tab_book_store_channel, so it is not just the constant name
         * in lowercase.
         */
        EVENT_BOOK_STORE_CHANNEL("event_tab_book_store_channel");

        public String name;

        Event(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Leaves channelTag null and both channelId and tabPosition at 0.
     */
    public BookStoreMessageEvent(Event event) {
        this.event = event;
    }

    /**
     * A switch to a book store channel: the channel's tag and id.
     */
    public BookStoreMessageEvent(Event event, String channelTag, int channelId) {
        this.event = event;
        this.channelTag = channelTag;
        this.channelId = channelId;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int position) {
        this.tabPosition = position;
    }

    public Event event;
    public int tabPosition;
    public String channelTag;
    public int channelId;

    public String getChannelTag() {
        return channelTag;
    }

    public int getChannelId() {
        return channelId;
    }

    public Event getEvent() {
        return event;
    }

}
