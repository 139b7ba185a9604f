package com.solnodor.sellersbussiness.platform.util.picture;

/**
 * One image of an album (ImageBucket.imageList).
 */
public class ImageItem {
}
