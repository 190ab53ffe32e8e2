/*
 * Common status fields of a server JSON response: success flag, messages, codes and a time value.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonModel;

public class FlipboardBaseResponse extends JsonModel {
	public boolean success;
	public String displaymessage;
	public String errormessage;
	public int code;
	public int errorcode;
	public long time;
}
