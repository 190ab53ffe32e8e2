/*
 * JSON response body carrying a list of Friend entries.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonModel;
import flipboard.model.Friend;

import java.util.List;

public class FriendsResponse extends JsonModel {
	public List<Friend> friends;
}
