/*
 * A record of the OCR-PDF feature (table ocrPdf, created by DBHelper's version-4 upgrade). The
 * screens of that feature are not part of the app and nothing reads or writes a row, so the
 * table holds only its key.
 */
package com.renlavex.wxreader.wxocr;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "ocrPdf")
public class ModelOcrPdf implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "id")
	private int id;
}
