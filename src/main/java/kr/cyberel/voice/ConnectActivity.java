/*
 * Opened from an external URI, this reads the value of the go parameter. It opens the shop screen
 * for "v" or the list screen for "r", and starts nothing for any other value or when there is no
 * URI.
 */
package kr.cyberel.voice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.StringTokenizer;

import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Common.UIFunction;
import kr.cyberel.projectA.Shop.ShopActivity;
import kr.cyberel.projectA.vlist.VlistActivity;

public class ConnectActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		Uri data = i.getData();
		if(data == null){
			return;
		}

		String connUrl = data.toString();
		String moveAct = null;

		Debug.ShowDebug("외부에서 접근-->"+connUrl);
		// Splitting on ?, = and & makes names and values alternate, so a query ending
		// "?vsrl=12&go=r" yields vsrl, 12, go, r. The vsrl value is consumed so it is never read
		// as a name, and a later go overrides an earlier one.
		StringTokenizer sToken = new StringTokenizer(connUrl,"?=&");
		while ( sToken.hasMoreElements()){
			String tempName = sToken.nextToken();
			// A parameter with an empty value at the end has no token after its name.
			if(tempName.equals("go") && sToken.hasMoreTokens()){
				moveAct = sToken.nextToken();
			} else if(tempName.equals("vsrl") && sToken.hasMoreTokens()){
				// vsrl 값은 건너뜀
				sToken.nextToken();
			}
		}
		
		if("v".equals(moveAct)){
			UIFunction.ChageActivity(this, ShopActivity.class, 0, 0, true);
		} else if("r".equals(moveAct)){
			UIFunction.ChageActivity(this, VlistActivity.class, 0, 0, true);
		}

	}

}
