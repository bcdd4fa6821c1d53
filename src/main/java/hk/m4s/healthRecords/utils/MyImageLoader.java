/*
 * Wraps the shared Universal Image Loader with presets that show a URL in an ImageView, using one
 * placeholder resource for the loading, empty-URI and failed states. The presets differ in
 * scaling, caching and display effect. Each completed load, except in pubuLoaderImages, goes
 * through one static check that plays an extra fade the first time a URI is shown, keeping seen
 * URIs in a shared synchronized list. The class is reached through a lazily created singleton.
 */
package hk.m4s.healthRecords.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载lib
 */
public class MyImageLoader {
	private static MyImageLoader instance;

	private Activity activity;

	/**
	 * Synchronized so that concurrent first calls cannot each create an instance; later calls
	 * return the same object.
	 */
	public static synchronized MyImageLoader instance() {
		if (instance == null)
			instance = new MyImageLoader();
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Scales to the view's exact size, caches in memory and on disk as RGB_565, clears the view
	 * before loading and fades in over 300 ms. On an out-of-memory failure both caches are
	 * emptied; other failures keep the placeholder.
	 */
	public void loaderImages(String urlString, ImageView imageView,
			int imagerRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(imagerRes).showImageForEmptyUri(imagerRes)
				.showImageOnFail(imagerRes).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		ImageLoader.getInstance().displayImage(urlString, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						switch (failReason.getType()) {
						case OUT_OF_MEMORY: {
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiscCache();
							break;
						}
						default:
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						judgeFirstLoader(imageUri, view, loadedImage);
					}
				}

		);
	}

	/**
	 * Caches in memory and on disk, but sets no scale type, displayer or listener, so no
	 * first-display fade runs.
	 */
	public void pubuLoaderImages(String urlString, ImageView imageView,
			int imagerRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(imagerRes).showImageForEmptyUri(imagerRes)
				.showImageOnFail(imagerRes).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(urlString, imageView, options);
	}

	public void listLoaderImages(String urlString, ImageView imageView,
			int imagerRes) {
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(imagerRes)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(imagerRes)
				.showImageOnFail(imagerRes).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		ImageLoader.getInstance().displayImage(urlString, imageView, options,
				animateFirstListener);
	}

	/**
	 * Like listLoaderImages, but images are left unscaled and are cached neither in memory nor on
	 * disk.
	 */
	public void listLoaderImage(String urlString, ImageView imageView,
			int imagerRes) {
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(imagerRes)
				.imageScaleType(ImageScaleType.NONE)
				.showImageForEmptyUri(imagerRes)
				.showImageOnFail(imagerRes)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
				.cacheOnDisc(false).displayer(new FadeInBitmapDisplayer(300))
				.build();

		ImageLoader.getInstance().displayImage(urlString, imageView, options,
				animateFirstListener);
	}
	
	/**
	 * Draws with RoundedBitmapDisplayer at a radius of 100 pixels instead of a fade-in, yet the
	 * listener still adds the 500 ms fade on a URI's first display.
	 */
	public void cornerLoaderImage(String urlString, ImageView imageView,
			int imagerRes) {
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(imagerRes)
				.imageScaleType(ImageScaleType.NONE)
				.showImageForEmptyUri(imagerRes)
				.showImageOnFail(imagerRes)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.cacheOnDisc(true).build();

		ImageLoader.getInstance().displayImage(urlString, imageView, options,
				animateFirstListener);
	}
	

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			judgeFirstLoader(imageUri, view, loadedImage);
		}
	}

	/**
	 * URIs already given the first-display fade; entries are only added, never removed, so it
	 * grows with each distinct URI loaded in the process.
	 */
	private static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	/**
	 * A null bitmap does nothing. Otherwise an unseen URI is faded in over 500 ms and recorded, so
	 * if URL A is shown again, for example in a recycled list row, it appears without the
	 * animation. The cast relies on each caller passing an ImageView.
	 */
	private static void judgeFirstLoader(String imageUri, View view,
			Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
