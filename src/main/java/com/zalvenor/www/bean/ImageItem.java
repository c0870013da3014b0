/*
 * Describes one image by its id, thumbnail path and full path, with a selection flag that starts
 * false.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private static final long serialVersionUID = 7698545845848640772L;

    public String imageId; //图片的ID

    public String thumbnailPath;//缩略图的路径

    public String imagePath;//图片路径

    public boolean isSelected = false;
}
