package meldeRio.Radio.Service;

import android.os.RemoteException;

/**
 * The player status that Monitor polls. Its caller implements it: getStatus gives the name of a
 * meldeRioMediaPlayer.ListenerType, or "" when nothing changed since the last clearStatus.
 */
public interface IiHMP {

	public String getStatus() throws RemoteException;
	public void clearStatus() throws RemoteException;

}
