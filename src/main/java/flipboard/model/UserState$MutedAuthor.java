/*
 * Muted-author record with the same equality rule as TargetAuthor, plus an _more slot for unknown
 * elements.
 */
package flipboard.model;

import flipboard.toolbox.StringUtil;

public class UserState$MutedAuthor extends UserState$TargetAuthor implements PreserveUnknownElements {
	/**
	 * Only another MutedAuthor can match here: a plain TargetAuthor argument gives false, though
	 * TargetAuthor.equals may return true when called the other way round.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof UserState$MutedAuthor) {
			UserState$MutedAuthor otherAuthor = (UserState$MutedAuthor) other;
			return otherAuthor.serviceName != null && this.serviceName != null && StringUtil.areEqual(otherAuthor.serviceName, this.serviceName)
					&& ((otherAuthor.authorID != null && this.authorID != null && otherAuthor.authorID.equals(this.authorID)) ||
					(otherAuthor.authorUsername != null && this.authorUsername != null && StringUtil.areEqual(otherAuthor.authorUsername, this.authorUsername)));
		} else {
			return false;
		}
	}

	public FLObject _more;
	@Override
	public FLObject getUnknownElements() {
		return _more;
	}
	@Override
	public void setUnknownElements(FLObject data) {
		_more = data;
	}
}
