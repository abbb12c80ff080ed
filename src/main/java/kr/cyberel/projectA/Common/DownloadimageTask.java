/*
 * Fetches one image bitmap in the background and shows it in an ImageView when done, with an
 * optional progress view visible in the meantime. The view's DownloadDrawable placeholder ties the
 * view to its current task. ImageDownloader attaches it before execution, cancelPotentialDownload
 * checks it before a new request, and onPostExecute checks it before applying a result. The view
 * and the progress view are held weakly, so a pending task does not keep them alive.
 */
package kr.cyberel.projectA.Common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class DownloadimageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private int imgW;
	private int imgH;
	private String imageName;

	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<View> progressBarReference;

	private String mImageUrl;
	public DownloadimageTask(ImageView imageView, int imageWidth, int imageHeight, String saveFileName, View progressBar) {
		progressBarReference = new WeakReference<View>(progressBar);
		imageViewReference = new WeakReference<ImageView>(imageView);
		imgW = imageWidth;
		imgH = imageHeight;
		this.imageName = saveFileName;
	    if(progressBar!= null){
		  progressBar.setVisibility(View.VISIBLE);
	    }
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		// Recorded so cancelPotentialDownload can compare it with a new request; it stays null
		// until this method starts.
		mImageUrl = params[0];
		// The request goes to a fixed endpoint with the argument and the requested width and
		// height. A null result leaves the placeholder and the progress view as they are.
		bitmap = NetFunction.getBitmapFromPostUrl("http://www.images.example/valarm/get_profile.itte", params[0], imgW, imgH);
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap){
	    if (imageViewReference != null) {
	    	imageView = imageViewReference.get();  
	    	View progressBar = progressBarReference.get();
	    	DownloadimageTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
	    	
		    // A view reused for another request carries a different task, and a collected view
		    // yields null. Only the task still attached applies its bitmap, which keeps stale
		    // images off reused views.
		    if (this == bitmapDownloaderTask) {
		    	if(bitmap != null) {
			    	imageView.setImageBitmap(bitmap);
			    	if(progressBar != null){
			    	  progressBar.setVisibility(View.INVISIBLE);
			    	}
					// Successful bitmaps are cached under the caller's file name, not under the
					// URL.
					ImageDownloader.tempBitmapCache.put(imageName, bitmap);
		    	}
		    }
	    }
	}
	
	public static boolean cancelPotentialDownload(String imageUrl, ImageView imageView)
	{
		DownloadimageTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) 
		{
			String bitmapUrl = bitmapDownloaderTask.mImageUrl;
			// A null URL means the attached task has not started its background work yet. Such a
			// task, or one for a different URL, is cancelled, and true tells the caller to start a
			// new download. If the same URL is already in flight, the method returns false.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(imageUrl))) 
			{
				bitmapDownloaderTask.cancel(true);
			} 
			else 
			{
				return false;
			}
		}
		return true;
	}
	
	public static DownloadimageTask getBitmapDownloaderTask(ImageView imageView) 
	{
	   if (imageView != null) 
	   {
	     Drawable drawable = imageView.getDrawable();
	     if (drawable instanceof DownloadDrawable) 
	     {
	         DownloadDrawable downloadedDrawable = (DownloadDrawable)drawable;
	         return downloadedDrawable.getBitmapDownloaderTask();
	     }
	  }
	  return null;
	}
	
}
