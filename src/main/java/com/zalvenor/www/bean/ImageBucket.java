/*
 * Groups a folder's name, image list and count; count is not kept in step with the list.
 */
package com.zalvenor.www.bean;

import java.util.List;

public class ImageBucket {
    public int count = 0; //该文件夹图片的数目

    public String bucketName; //文件夹的名字

    public List<ImageItem> imageList; //文件夹里面的内容


}
