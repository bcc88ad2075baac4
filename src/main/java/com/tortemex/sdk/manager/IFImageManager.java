/*
 * Configures the global ImageLoader singleton with disk-only caching and a cache file naming rule
 * that lets tokenized URLs share one cached file. initDefault must run before the loader is used;
 * it builds the display defaults first, then the loader configuration that installs
 * MyFileNameGenerator.
 */
package com.tortemex.sdk.manager;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * base manager for SDK.<br>
 * 
 */

public class IFImageManager {
    

	@SuppressWarnings("deprecation")
	public void initDefault(Context context) {

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		        .cacheInMemory(false)
		        .cacheOnDisk(true)
		        .resetViewBeforeLoading(true)
				.build();

		// The disk cache is capped at 100,000,000 bytes; denying multiple sizes keeps one
		// memory-cached bitmap per URI, though the display defaults above turn memory caching off.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(5)
				.denyCacheImageMultipleSizesInMemory().diskCacheSize(100000000)
		        .diskCacheFileNameGenerator(new MyFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

    public class MyFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String imageUri) {
        	
        	// tokenized media URLs are cached by the part before the token
        	if ((imageUri.startsWith("http://bucket.cdn.example") ||
                    imageUri.startsWith("http://img.media.example")) &&
                    imageUri.indexOf(QINIU_TOKEN_INDICATOR) != -1) {
        		
        		// Example: for a matching URL ending in a.jpg?e=123&token=x, the key is the
        		// hashCode of everything before the first e=, so URLs with refreshed tokens reuse
        		// the same file; the hash can be negative, which gives a leading minus sign.
        		StringBuilder sb = new StringBuilder();
        		sb.append(imageUri.substring(0, imageUri.indexOf(QINIU_TOKEN_INDICATOR)));
        		
        		return String.valueOf(sb.toString().hashCode());
        	} else {

        		return new Md5FileNameGenerator().generate(imageUri);
        	}
        }
    }
    
    /**
     * Matched with indexOf anywhere in the URL; the first occurrence decides where the cache key
     * is cut.
     */
    private static final String QINIU_TOKEN_INDICATOR = "e=";
}
