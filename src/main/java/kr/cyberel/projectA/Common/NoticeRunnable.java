/*
 * After a half-second pause, decides from two stored preferences whether to open EventActivity for
 * mEventUrl. A URL that differs from the stored one is saved, its count is reset to 1, and it is
 * shown; the same URL is shown again, counting up, until the count reaches 11.
 */
package kr.cyberel.projectA.Common;

import android.app.Activity;

import kr.cyberel.voice.EventActivity;

public class NoticeRunnable implements Runnable
{
	private Activity mContext;
	private String mEventUrl;
	public NoticeRunnable(Activity contex, String eventUrl)
	{
		this.mContext = contex;
		this.mEventUrl = eventUrl;
	}	
	@Override
	public void run() {
		try { Thread.yield(); Thread.sleep(500); } catch (Exception e) {}
		try
		{
			String compareUrl = FileFunction.GetStringPreference(mContext, "PREF_KEY_EVENT_URL");
			if (compareUrl == null) compareUrl = ""; 
			boolean isEventNoticeShow = false;
			
			if (compareUrl != null && !compareUrl.equals(mEventUrl))
			{
				FileFunction.SaveStringPreference(mContext, "PREF_KEY_EVENT_URL", mEventUrl);
				FileFunction.SaveIntPreference(mContext, "PREF_KEY_EVENT_SHOW_COUNT", 1);
				isEventNoticeShow = true;
			}
			else
			{
				int showCount = FileFunction.GetIntPreference(mContext, "PREF_KEY_EVENT_SHOW_COUNT");
				// A new URL stored at 1 is then shown on the next ten runs (counts 2 through 11),
				// eleven times in all.
				if (showCount < 11)
				{
					showCount++;
					FileFunction.SaveIntPreference(mContext, "PREF_KEY_EVENT_SHOW_COUNT", showCount);
					isEventNoticeShow = true;
				}
			}
			
			if (isEventNoticeShow)
			{
				UIFunction.ChageActivity(mContext, EventActivity.class, 0, 0, false);
			}
		}
		catch (Exception e) { }
	}
};
