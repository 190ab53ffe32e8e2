/*
 * Exception for a missing usable network, carrying the localized network_not_available string as
 * its message.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;

public class NetworkManager$NoNetworkException
  extends NetworkManager$BaseException
{
  public NetworkManager$NoNetworkException()
  {
    super(FlipboardApplication.instance.getResources().getString(R.string.network_not_available));
  }
}
