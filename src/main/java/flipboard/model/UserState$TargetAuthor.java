/*
 * Identifies an author on a named service by ID or username, compared by value.
 */
package flipboard.model;

import flipboard.json.JsonModel;
import flipboard.toolbox.StringUtil;

public class UserState$TargetAuthor extends JsonModel {
	public String authorID;
	public String authorDisplayName;
	public String authorUsername;
	public String serviceName;

	/**
	 * Equal only when both serviceNames are non-null and match, and then either both authorIDs are
	 * non-null and equal or both usernames are. Example: same service, IDs "1" and "2", both
	 * usernames "x" gives true. A null serviceName gives false even for the same object.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof UserState$TargetAuthor) {
			UserState$TargetAuthor otherAuthor = (UserState$TargetAuthor) other;
			return otherAuthor.serviceName != null && this.serviceName != null && StringUtil.areEqual(otherAuthor.serviceName, this.serviceName)
					&& ((otherAuthor.authorID != null && this.authorID != null && otherAuthor.authorID.equals(this.authorID)) ||
					(otherAuthor.authorUsername != null && this.authorUsername != null && StringUtil.areEqual(otherAuthor.authorUsername, this.authorUsername)));
		} else {
			return false;
		}
	}
}
