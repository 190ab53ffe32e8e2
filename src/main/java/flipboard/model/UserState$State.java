/*
 * Wraps one revision of the user's state: type, revision string, modification time and a
 * UserState$Data payload. The copy constructor builds a new Data whose lists and maps are new
 * containers holding the source's elements. It fills any missing ones with empty containers and
 * always leaves tocSections empty. applySectionPages then appends sections parsed from page data,
 * and getRevision turns the revision string into an int.
 */
package flipboard.model;

import android.support.v4.util.ArrayMap;

import flipboard.json.JsonMapper;
import flipboard.json.JsonModel;
import flipboard.json.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserState$State extends JsonModel {
	public String type;
	public String revision;
	public long dateModified;
	public UserState$Data data;
	public boolean unmodified;

	public UserState$State() {
	}

	/**
	 * Basic copy constructor for creating new states from old states
	 */
	public UserState$State(UserState$State state) {
		// Create new UserState$Data with references to old UserState$Data fields
		UserState$Data newData = data = new UserState$Data();
		// With a null source, only the empty containers below are set up: type and revision stay
		// null, dateModified is 0, and unmodified is never copied and starts false.
		if (state != null) {
			type = state.type;
			dateModified = state.dateModified;
			revision = state.revision;
			if (state.data != null) {
				if (state.data.hiddenURLStrings != null) {
					newData.hiddenURLStrings = new ArrayList<>(state.data.hiddenURLStrings);
				}
				if (state.data.mutedAuthors != null) {
					newData.mutedAuthors = new ArrayList<>(state.data.mutedAuthors);
				}
				// Copied only when present; otherwise the field initializer's value is kept.
				if (state.data.mutedSourceDomains != null) {
					newData.mutedSourceDomains = new ArrayList<>(state.data.mutedSourceDomains);
				}
				if (state.data.mutedAuthorsForSectionIdentifiers != null) {
					// Copied into a HashMap, while a missing map is replaced with an ArrayMap
					// below; the lists inside the map are shared with the source.
					newData.mutedAuthorsForSectionIdentifiers = new HashMap<>(state.data.mutedAuthorsForSectionIdentifiers);
				}
				// These three are assigned by reference, not copied, so the new state shares those
				// objects with the source.
				newData.pushNotificationSettings = state.data.pushNotificationSettings;
				newData.emailAddressesForBugReporting = state.data.emailAddressesForBugReporting;
				newData.prominenceOverrideType = state.data.prominenceOverrideType;
				if (state.data._more != null) {
					// Clone
					newData._more = (FLObject) state.data._more.clone();
				}
				if (state.data.selectedShareServices != null) {
					newData.selectedShareServices = new ArrayList<>(state.data.selectedShareServices);
				}
				if (state.data.flipboardCompanyFollowPromptBlacklist != null) {
					newData.flipboardCompanyFollowPromptBlacklist = new ArrayList<>(state.data.flipboardCompanyFollowPromptBlacklist);
				}
			}
		}
		if (newData.hiddenURLStrings == null) {
			newData.hiddenURLStrings = new ArrayList<>();
		}
		if (newData.mutedAuthors == null) {
			newData.mutedAuthors = new ArrayList<>();
		}
		if (newData.mutedAuthorsForSectionIdentifiers == null) {
			newData.mutedAuthorsForSectionIdentifiers = new ArrayMap<>();
		}
		// Sections are never carried over from the source; they have to be added again through
		// applySectionPages.
		data.tocSections = new ArrayList<>();
	}

	public int getRevision() {
		// null gives -1, "12" gives 12, and a non-numeric string makes Integer.parseInt throw
		// NumberFormatException.
		return revision == null ? -1 : Integer.parseInt(revision);
	}

	/**
	 * Appends without clearing, so applying the same pages twice duplicates sections; a null
	 * argument does nothing.
	 */
	public void applySectionPages(List<List<FLObject>> sectionsPages) {
		if (sectionsPages != null) {
			if (data.tocSections == null) {
				data.tocSections = new ArrayList<>();
			}
			for (List<FLObject> sectionsPage : sectionsPages) {
				// Each page of FLObjects is serialized to JSON and parsed back, turning it into
				// typed TocSection instances.
				String json = JsonMapper.toJson(sectionsPage);
				data.tocSections.addAll(JsonMapper.fromJson(json, new TypeReference<List<TocSection>>() {
				}));
			}
		}
	}
}
