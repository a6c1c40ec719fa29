package com.evveza.adreader.ui.read.readPage;

/**
 * One VIP offer of the reader menu's banner: its picture and the pay entry it opens.
 */
public class VipItem {
    public String imageUrl;
    public int payEntry;
}
