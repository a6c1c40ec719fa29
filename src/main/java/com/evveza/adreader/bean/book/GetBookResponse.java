package com.evveza.adreader.bean.book;

/** Reply of /api/shelf/book/info: the same book fields as BookDetail. */
public class GetBookResponse extends BookDetail {
}
