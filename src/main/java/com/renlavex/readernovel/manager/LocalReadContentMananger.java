/*
 * The open local txt book: its length, its charset (BookCharsetDao) and the byte offset where the
 * current page begins. Paragraphs are read forward from a byte offset, a line
 * break being the byte 10, or the pair 10,0 / 0,10 in UTF-16LE / UTF-16BE.
 */
package com.renlavex.readernovel.manager;

import com.renlavex.readernovel.db.BookCharsetDao;
import com.renlavex.readernovel.model.ModelBook;

import java.io.File;
import java.nio.MappedByteBuffer;

public class LocalReadContentMananger {

	private static LocalReadContentMananger instance;

	public static LocalReadContentMananger getInstance() {
		if (instance == null) {
			synchronized (LocalReadContentMananger.class) {
				if (instance == null) {
					instance = new LocalReadContentMananger();
				}
			}
		}
		return instance;
	}

	private int mBufLen;
	private String mCharset;
	private int mCurPostionBeg;

	/**
	 * 打开本地书籍, positioned at startPos (a byte offset).
	 */
	public void openBook(ModelBook book, int startPos) {
		mBufLen = (int) new File(book.getDownloadPath()).length();
		mCharset = BookCharsetDao.getInstance().getCharset(book.getDownloadPath());
		setCurPostionBeg(startPos);
	}

	public void closeBook() {
		mBufLen = 0;
		mCurPostionBeg = 0;
	}

	public String getCharset() {
		return mCharset;
	}

	public int getBufLen() {
		return mBufLen;
	}

	public int getCurPostionBeg() {
		return mCurPostionBeg;
	}

	public void setCurPostionBeg(int pos) {
		if (pos < 0) {
			pos = 0;
		}
		if (pos > mBufLen) {
			pos = mBufLen;
		}
		mCurPostionBeg = pos;
	}

	/**
	 * Bytes from begin through the next line break (or the end of the file).
	 */
	public static byte[] readParagraphForward(MappedByteBuffer buf, int bufLen, String charset, int begin) {
		int i = begin;
		if ("UTF-16LE".equals(charset)) {
			while (i < bufLen - 1) {
				byte b1 = buf.get(i);
				byte b2 = buf.get(i + 1);
				i += 2;
				if (b1 == 10 && b2 == 0) {
					break;
				}
			}
		} else if ("UTF-16BE".equals(charset)) {
			while (i < bufLen - 1) {
				byte b1 = buf.get(i);
				byte b2 = buf.get(i + 1);
				i += 2;
				if (b1 == 0 && b2 == 10) {
					break;
				}
			}
		} else {
			while (i < bufLen) {
				if (buf.get(i++) == 10) {
					break;
				}
			}
		}
		byte[] bytes = new byte[i - begin];
		for (int j = 0; j < bytes.length; j++) {
			bytes[j] = buf.get(begin + j);
		}
		return bytes;
	}
}
