/*
 * Starts DownloadimageTask jobs for ImageViews and tracks them so they can all be cancelled
 * together. The bitmap cache and the task list are static, so every instance shares them;
 * DownloadimageTask writes finished bitmaps into the cache.
 */
package kr.cyberel.projectA.Common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloader{

	public static HashMap<String, Bitmap> tempBitmapCache = new HashMap<String, Bitmap>();	
	public static ArrayList<DownloadimageTask> taskArray = new ArrayList<DownloadimageTask>();	


	public void download(String imageUrl, ImageView imageView, int w, int h, String imageName, View progressBar)
	{
			// Skips the request when the view already has a running task for the same URL; a task
			// for another URL is cancelled inside this check.
			if (DownloadimageTask.cancelPotentialDownload(imageUrl, imageView)) 
			{
				DownloadimageTask task = new DownloadimageTask(imageView, w, h, imageName, progressBar);
				// The placeholder must be set before execute so the task finds itself attached
				// when onPostExecute checks.
				DownloadDrawable downloadedDrawable = new DownloadDrawable(task);
				imageView.setImageDrawable(downloadedDrawable);
				task.execute(imageUrl);
				taskArray.add(task);
			}
	}
	
	public void disConnect()
	{
		// cancel(true) interrupts pending work, and cancelled tasks skip onPostExecute, so their
		// views keep the placeholder. The list is then replaced with a new empty one.
		for(DownloadimageTask task : taskArray)
		{
			if(task.isCancelled() == false)
			{
				task.cancel(true);
			}
		}
		
		if(taskArray != null && taskArray.size() > 0)
		{
			taskArray.clear();
			taskArray = null;
		}
		
		taskArray = new ArrayList<DownloadimageTask>();
	}
	
}
