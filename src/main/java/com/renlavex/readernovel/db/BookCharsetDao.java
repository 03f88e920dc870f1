/*
 * The text encoding of each local book file (table bookCharset). The first time a file is asked
 * for, its encoding is found from the byte-order mark or, without one, by whether its start is
 * valid UTF-8 (else GBK), and remembered.
 */
package com.renlavex.readernovel.db;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.List;

public class BookCharsetDao extends BaseDaoImpl<BookCharsetDao.ModelBookCharset> {

	@Table(name = "bookCharset")
	public static class ModelBookCharset {
		@Id
		@Column(name = "id")
		private int id;
		@Column(name = "path")
		private String path;
		@Column(name = "charset")
		private String charset;
	}

	private BookCharsetDao() {
		super(NovelDBHelper.getInstance());
	}

	private static BookCharsetDao instance;

	public static synchronized BookCharsetDao getInstance() {
		if (instance == null) {
			instance = new BookCharsetDao();
		}
		return instance;
	}

	/** The charset name of the file, e.g. "UTF-8", "GBK", "UTF-16LE" or "UTF-16BE". */
	public String getCharset(String path) {
		List<ModelBookCharset> list = find(null, "path=?", new String[] { path }, null, null, null, null);
		if (list.size() > 0) {
			return list.get(0).charset;
		}
		ModelBookCharset model = new ModelBookCharset();
		model.path = path;
		model.charset = detectCharset(path);
		if (model.charset == null) {
			return "UTF-8";
		}
		insert(model);
		return model.charset;
	}

	private static String detectCharset(String path) {
		byte[] buf = new byte[8192];
		int len = 0;
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			int n;
			while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
				len += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (len >= 2 && (buf[0] & 0xff) == 0xff && (buf[1] & 0xff) == 0xfe) {
			return "UTF-16LE";
		}
		if (len >= 2 && (buf[0] & 0xff) == 0xfe && (buf[1] & 0xff) == 0xff) {
			return "UTF-16BE";
		}
		// A sequence cut off at the end of the buffer is not an error unless the file ends there.
		boolean wholeFile = len < buf.length;
		boolean utf8 = !Charset.forName("UTF-8").newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(buf, 0, len), CharBuffer.allocate(len + 1), wholeFile)
				.isError();
		return utf8 ? "UTF-8" : "GBK";
	}
}
