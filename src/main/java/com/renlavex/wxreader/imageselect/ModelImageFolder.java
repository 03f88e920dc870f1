/*
 * A folder of local images in the image picker: its name and the image paths in it (the
 * "所有图片" folder also holds the "拍照"/"查看图库" entries).
 */
package com.renlavex.wxreader.imageselect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModelImageFolder {
	private String name;
	private List<String> images;

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	/** The name with the number of images, e.g. "Camera(12)"; the two entries above are not counted. */
	public String getDisplayName() {
		int count = 0;
		for (String path : new ArrayList<String>(images)) {
			if (path.contains(File.separator)) {
				count++;
			}
		}
		return name + "(" + count + ")";
	}
}
