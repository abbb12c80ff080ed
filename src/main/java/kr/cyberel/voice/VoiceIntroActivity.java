/*
 * onCreate starts the version request, and the reply comes back through the NetworkListener
 * callbacks. Each outcome either opens the main screen or shows a dialog, whose buttons report
 * back through dialogConfirmClick and dialogCancelClick with the ids below.
 */
package kr.cyberel.voice;

import android.os.Bundle;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.CommonFunction;
import kr.cyberel.projectA.Common.UIFunction;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projectA.Data.Version;
import kr.cyberel.projectA.main.MainActivity;
import kr.cyberel.projetA.Interface.NetworkListener;

/**
 * The launcher: asks the server for the app's state. Under maintenance it closes; with a newer
 * version it offers the store; otherwise, or without a network, the main screen opens.
 */
public class VoiceIntroActivity extends ParentActivity implements NetworkListener {
	private static final int DIALOG_SERVICE_STOP = 1;
	private static final int DIALOG_UPDATE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_intro);
		new AFunction(this).getVersionCheck();
	}

	private void goMain() {
		UIFunction.ChageActivity(this, MainActivity.class, 0, 0, true);
	}

	@Override
	public void NetworkStart(int action) {
	}

	@Override
	public void NetworkFinish(int action) {
	}

	@Override
	public void NetSuccessXmlData(NetworkData networkData, int action) {
		// A reply with no version entries is handled like an unchecked start and opens the main
		// screen.
		if (networkData.version_list == null || networkData.version_list.size() == 0) {
			goMain();
			return;
		}
		Version version = networkData.version_list.get(0);
		// Maintenance takes priority over the version check. Its notice can't be dismissed, and
		// confirming it closes the app.
		if ("Y".equals(version.verCheck)) {
			notyPopDig(getString(R.string.dialog_service_stop_app), DIALOG_SERVICE_STOP, false);
		} else if (version.verno > CommonFunction.getVersionCode(this, getPackageName())) {
			notySelectPopDig(getString(R.string.dialog_update_app), DIALOG_UPDATE);
		} else {
			goMain();
		}
	}

	@Override
	public void NetError(String error, int errorCode, int action) {
		goMain();
	}

	@Override
	public void dialogConfirmClick(int id) {
		if (id == DIALOG_SERVICE_STOP) {
			finish();
		} else if (id == DIALOG_UPDATE) {
			// Accepting the update doesn't open the main screen; only declining it does.
			CommonFunction.SetupApp(getPackageName(), this);
		}
	}

	@Override
	public void dialogCancelClick(int id) {
		goMain();
	}

	@Override
	public void purchaseSuccess() {
	}

	@Override
	public void purchaseFail() {
	}
}
