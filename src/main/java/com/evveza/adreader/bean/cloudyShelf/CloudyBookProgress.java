package com.evveza.adreader.bean.cloudyShelf;

/** The cloud shelf's reading progress of a book; the caller only reads whether there is one. */
public class CloudyBookProgress {
}
