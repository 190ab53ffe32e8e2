/*
 * Broadcast receiver for connectivity changes that works out whether the device is connected and
 * on wifi and passes both to updateState, keeping the current paused flag. It prefers the network
 * carried in the "otherNetwork" extra and falls back to the active network; type 1 is
 * ConnectivityManager.TYPE_WIFI. State is logged after every broadcast while network logging is
 * on.
 */
package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import flipboard.service.FlipboardManager;

final class NetworkManager$1
  extends BroadcastReceiver
{
  final NetworkManager networkManager;

  NetworkManager$1(NetworkManager networkManager)
  {
    this.networkManager = networkManager;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    FlipboardManager.sharedInstance.warmUp();
    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
    {
      NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("otherNetwork");
      if (networkInfo == null) {
        networkInfo = this.networkManager.connectivityManager.getActiveNetworkInfo();
      }
      boolean wifi = (networkInfo != null) && (networkInfo.getType() == 1);
      boolean connected = (networkInfo != null) && (networkInfo.isConnected());
      FlipboardManager.sharedInstance.warmUp();
      this.networkManager.updateState(connected, this.networkManager.paused, wifi);
    }
    if (NetworkManager.log.enabled) {
      this.networkManager.logState();
    }
  }
}
