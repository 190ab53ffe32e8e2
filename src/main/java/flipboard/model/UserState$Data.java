/*
 * JSON-mapped user-state payload: hidden URLs, muted authors and source domains, share services,
 * table-of-contents sections and assorted settings. The two muted-author getters create an empty
 * container on first read, so callers can add entries without a null check; _more holds whatever
 * was last passed to setUnknownElements.
 */
package flipboard.model;

import android.support.v4.util.ArrayMap;

import flipboard.json.JsonModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserState$Data extends JsonModel implements PreserveUnknownElements {
	public List<String> hiddenURLStrings;
	public List<UserState$MutedAuthor> mutedAuthors;
	/**
	 * Starts as an empty list rather than null, so a fresh instance can be appended to directly.
	 */
	public List<String> mutedSourceDomains = new ArrayList<>();
	public List<String> selectedShareServices;
	public Map<String, List<UserState$MutedAuthor>> mutedAuthorsForSectionIdentifiers;
	public List<TocSection> tocSections;
	public List<String> flipboardCompanyFollowPromptBlacklist;

	public List<String> emailAddressesForBugReporting;

	public String prominenceOverrideType;

	Map<String, List<UserState$MutedAuthor>> getMutedAuthorsForSectionIdentifiers() {
		if (mutedAuthorsForSectionIdentifiers == null) {
			mutedAuthorsForSectionIdentifiers = new ArrayMap<>();
		}

		return mutedAuthorsForSectionIdentifiers;
	}

	public List<UserState$MutedAuthor> getMutedAuthors() {
		if (mutedAuthors == null) {
			mutedAuthors = new ArrayList<>();
		}

		return mutedAuthors;
	}

	/**
	 * Unlike the muted-author getters, this can return null.
	 */
	List<String> getSelectedShareServices() {
		return selectedShareServices;
	}

	public FLObject pushNotificationSettings;
	/**
	 * Never returns null: an empty FLObject when nothing is stored, otherwise a new FLObject
	 * constructed from the stored one.
	 */
	FLObject getPushNotificationSettings() {
		return (pushNotificationSettings == null) ? new FLObject() : new FLObject(pushNotificationSettings);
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
