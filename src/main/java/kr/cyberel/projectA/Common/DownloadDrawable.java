/*
 * Placeholder drawable set on an ImageView while a DownloadimageTask runs, so the view itself
 * records which task owns it. It holds the task only weakly, and DownloadimageTask reads it back
 * to decide whether to cancel a task or apply its result.
 */
package kr.cyberel.projectA.Common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class DownloadDrawable extends BitmapDrawable {
	// 다운로드 이미지 부족시 기본이미지(0) 설정
	public static int DEFAULT_IMAGE_TYPE = 0;
	private final WeakReference<DownloadimageTask> bitmapDownloaderTaskReference;

	public DownloadDrawable(DownloadimageTask bitmapDownloaderTask) 
    {
		// mGetbitmap supplies a null bitmap, so the placeholder draws nothing.
		super(mGetbitmap());
        bitmapDownloaderTaskReference = new WeakReference<DownloadimageTask>(bitmapDownloaderTask);
    }	
	
	public DownloadimageTask getBitmapDownloaderTask()
	{
        return bitmapDownloaderTaskReference.get();
	}	
	
	public static Bitmap mGetbitmap() 
    {
        return null;
    }	
	
}
