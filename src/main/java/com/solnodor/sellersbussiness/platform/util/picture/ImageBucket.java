/*
 * Holds one folder's name and image list; nothing here keeps count in step with the list.
 */
package com.solnodor.sellersbussiness.platform.util.picture;

import java.util.List;

/**
 * @description 图片类，代表某文件夹下面的图片
 */
public class ImageBucket {

	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
