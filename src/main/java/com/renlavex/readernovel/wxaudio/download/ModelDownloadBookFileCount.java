/*
 * The download numbers of one audio book, handed to DownloadManager.getBookFileCount. Nothing in
 * the app reads them (the book detail counts its own chapter list), so it declares none.
 */
package com.renlavex.readernovel.wxaudio.download;

public class ModelDownloadBookFileCount {
}
