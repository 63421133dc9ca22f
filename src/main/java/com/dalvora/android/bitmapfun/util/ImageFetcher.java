package com.dalvora.android.bitmapfun.util;

/**
 * 图片加载器类型；图片由Universal Image Loader加载，这里只作为StaggeredAdapter.upAdapter的参数类型
 */
public class ImageFetcher {
}
