/*
 * Callbacks for a request tagged with an action code: start, finish, the NetworkData on success,
 * or an error message with its code.
 */
package kr.cyberel.projetA.Interface;

import kr.cyberel.projectA.Data.NetworkData;

public interface NetworkListener {
    public void NetworkStart(int action);
    public void NetworkFinish(int action);
    public void NetSuccessXmlData(NetworkData networkData, int action);
    public void NetError(String error, int action, int errorCode);
}
