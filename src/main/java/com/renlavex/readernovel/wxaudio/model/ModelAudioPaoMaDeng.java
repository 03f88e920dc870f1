/*
 * A banner entry of the audio store home page (decoded by Gson): its image and the book it opens.
 */
package com.renlavex.readernovel.wxaudio.model;

import java.io.Serializable;

public class ModelAudioPaoMaDeng implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageUrl;
	private ModelAudioBook book;

	public String getImageUrl() {
		return imageUrl;
	}

	public ModelAudioBook getBook() {
		return book;
	}
}
