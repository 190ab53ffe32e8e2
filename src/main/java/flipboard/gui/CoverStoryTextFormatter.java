/*
 * Builds display strings from feed item metadata: a one-line section title, a byline, a social
 * header and an activity-count line. getActivityCounts collects counters from an item and its
 * cross-posts into a map keyed by "singular/plural" format pairs, so equal wording from several
 * items adds up before the pair is split and formatted with the total. Only buildFeaturingText
 * needs an instance, for its Context.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.app.R;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility helper class to access cover story metadata
 */
public final class CoverStoryTextFormatter {
	/**
	 * Supplies the localized strings for buildFeaturingText; the static methods take their Context
	 * as a parameter instead.
	 */
	protected Context context;

	public CoverStoryTextFormatter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the first section link's title with newlines turned into spaces. Returns null when
	 * the item, link list, first link or title is missing, or when the list is empty.
	 */
	public static final String getSectionTitle(final FeedItem i) {
		String result = null;

		if (i != null && i.sectionLinks != null && i.sectionLinks.size() > 0 && i.sectionLinks.get(0) != null) {
			result = i.sectionLinks.get(0).title;
			if (result != null) {
				result = result.replace('\n', ' ');
			}
		}

		return result;
	}

	/**
	 * Picks the byline form by comparing the names with the total. Example: names [A, B, C] with
	 * total 3 give the 'x and x' format with "A, B" and "C". With total 5, otherCount is 2, so the
	 * 'n others' format gets "A, B, C" and 2. An empty list, or a total below the number of names,
	 * gives "".
	 */
	public final String buildFeaturingText(final List<String> authorNames, final int total) {
		final int authorCount = authorNames.size();
		final int otherCount = total - authorCount;
		final String fmt;

		if (authorNames.size() == 0) {
			return "";
		} else if (authorCount == 1 && otherCount == 0) {
			fmt = context.getString(R.string.featuring_inline_by_x_singular_format);
			return Format.format(fmt, authorNames.get(0));
		} else if (otherCount == 0) {
			fmt = context.getString(R.string.featuring_inline_by_x_and_x_fortmat);
			// Takes the last name out of the caller's list so joinNames sees only the leading
			// names. The list must be mutable and is one shorter afterwards.
			final String lastName = authorNames.remove(authorNames.size() - 1);
			return Format.format(fmt, joinNames(authorNames, context.getString(R.string.comma) + context.getString(R.string.white_space_single)), lastName);
		} else if (otherCount == 1) {
			fmt = context.getString(R.string.featuring_inline_by_x_and_n_other_person_format);
			// A single unlisted author uses the singular 'other person' format with a literal
			// count of 1.
			return Format.format(fmt, joinNames(authorNames, context.getString(R.string.comma) + context.getString(R.string.white_space_single)), 1);
		} else if (otherCount > 0) {
			fmt = context.getString(R.string.featuring_inline_by_x_and_n_others_format);
			return Format.format(fmt, joinNames(authorNames, context.getString(R.string.comma) + context.getString(R.string.white_space_single)), otherCount);
		}
		return "";
	}

	/**
	 * Puts the separator only between neighbours, so [A, B] gives "A" + separator + "B". An empty
	 * list gives "".
	 */
	private static String joinNames(final List<String> names, final String separator) {

		final String result;

		if (names.size() == 0) {
			result = "";
		} else {

			// fast-assembly via StringBuilder
			StringBuilder sb = new StringBuilder(names.get(0));
			for (int i = 1 ; i < names.size() ; i++) {
				sb.append(separator).append(names.get(i));
			}
			result = sb.toString();
		}

		return result;
	}

	/**
	 * Adds val to the total under text, starting from 0 for a new key. A null key or a count of
	 * zero or less is dropped, which is how counters without usable wording are left out.
	 */
	private static void addCount(HashMap<String, Integer> counts, String text, int val) {
		if(text == null || val <= 0) {
			return;
		}

		Integer existingTotalBoxed = counts.get(text);
		int existingTotal = 0;
		if (existingTotalBoxed != null) {
			existingTotal = Integer.valueOf(existingTotalBoxed);
		}

		final int newTotal = existingTotal + val;
		counts.put(text, newTotal);
	}

	/**
	 * Adds each positive counter under a "singular/plural" key built from the service config. The
	 * key is the wording itself, so items whose services use the same wording merge into one
	 * entry.
	 */
	private static void addCommentaryCounts(Context context, HashMap<String, Integer> counts, String serviceName, CommentaryResult$Item commentary) {
		final ConfigService service = FlipboardManager.sharedInstance.getConfigService(serviceName);

		if (commentary.likeCount > 0) {

			String likeFormat = null;

			// A service that hides likes gets a null key, so addCount discards its like count.
			if (service.hideLikesInSocialCard) {
				likeFormat = null;
			} else if (service.likeActionType != null) {

				// "favorite" and "plusOne" pick their own wording; any other action type, like a
				// null one, falls back to like wording.
				if (service.likeActionType.equals("favorite")) {
					// favorite
					likeFormat = Format.format("%s/%s",
            context.getResources().getString(R.string.favorited_this_inline_n_person_format),
            context.getResources().getString(R.string.favorited_this_inline_n_people_format));
				} else if (service.likeActionType.equals("plusOne")) {
					// plus one
					likeFormat = Format.format("%s/%s", context.getResources().getString(R.string.plus_oned_this_inline_n_people_format),
            context.getResources().getString(R.string.plus_oned_this_inline_n_people_format));
				} else {
					// like
					likeFormat = Format.format("%s/%s", context.getResources().getString(R.string.liked_this_inline_n_person_format),
            context.getResources().getString(R.string.liked_this_inline_n_people_format));
				}

			} else {
				// like by default
				likeFormat = Format.format("%s/%s", context.getResources().getString(R.string.liked_this_inline_n_person_format),
            context.getResources().getString(R.string.liked_this_inline_n_people_format));
			}

			addCount(counts, likeFormat, commentary.likeCount);
		}

		if (commentary.commentCount > 0) {
			final String text = Format.format("%s/%s",
          context.getResources().getString(R.string.comment_single_inline_format),
          context.getResources().getString(R.string.comments_multiple_inline_format));
			addCount(counts, text, commentary.commentCount);
		}

		if (commentary.shareCount > 0) {
			String text = null;
			final String singularShareText = service.singularShareItemString();
			final String pluralShareText = service.pluralShareItemString();
			// The service gives plain labels, so "%d " is prepended to make each half a count
			// format. If either label is null, the key stays null and the count is dropped.
			if (singularShareText != null && pluralShareText != null) {
				// %d [...] visual split keys of hasMap
				final String singular = "%d " + singularShareText;
				final String plural = "%d " + pluralShareText;
				text = singular + "/" + plural;
			}
			addCount(counts, text, commentary.shareCount);
		}

		if (commentary.genericCount > 0) {
			String text = null;
			final String singularLabelText = service.singularGenericItemString();
			final String pluralLabelText = service.pluralGenericItemString();
			if (singularLabelText != null && pluralLabelText != null) {
				// %d [...] visual split keys of hasMap
				final String singular = "%d " + singularLabelText;
				final String plural = "%d " + pluralLabelText;
				text = singular + "/" + plural;
			}
			addCount(counts, text, commentary.genericCount);
		}
	}

	/**
	 * Returns the counters joined by the list separator, or "" when none is positive. Example: the
	 * item has 1 like and a cross-post with the same wording has 3, so the like key totals 4 and
	 * the plural half is formatted with 4.
	 */
	public static final String getActivityCounts(Context context, final FeedItem item) {
		String result = "";

		/*
		 * build a list of activity counts from a map of
		 * [key: "like/likes"] [val: 34] pairs.
		 */
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>(); // maintain insertion order (likes first, then comments, then shares)

		if (item.commentary != null) {
			// The map is a LinkedHashMap, which extends HashMap, so this cast succeeds and entries
			// keep first-insertion order.
			addCommentaryCounts(context, (HashMap<String, Integer>) counts, item.service, item.commentary);
		}

		// crossposted counts
		if (item.crossPosts != null) {
			for (final FeedItem crossPostedItem : item.crossPosts) {
				if (crossPostedItem.commentary != null) {
					addCommentaryCounts(context, (HashMap<String, Integer>) counts, crossPostedItem.service, crossPostedItem.commentary);
				}
			}
		}

		// format the activity count description
		if (!counts.isEmpty()) {

			final StringBuilder activityCounts = new StringBuilder();
			for (final Map.Entry<String, Integer> entry : counts.entrySet()) {

				if (activityCounts.length() > 0) {
					// prepend everything but the first item with the separator
					activityCounts.append(context.getString(R.string.list_tags_separator));
				}

				final String key = entry.getKey();
				final int count = entry.getValue();

				// Splits at the first '/'. A count of exactly 1 takes the text before it, any
				// other count the text after, and the chosen half is then formatted with the
				// count.
				final int virtualSplitIndex = key.indexOf('/');
				if (virtualSplitIndex >= 0) {
					String text;

					if (count == 1) {
						// use singular version (before '/')
						text = key.substring(0, virtualSplitIndex);
					} else {
						// use plural version (after '/')
						text = key.substring(virtualSplitIndex + 1);
					}
					text = Format.format(text, count);
					activityCounts.append(text);
				} else {
					// this should never happen
					FlipboardManager.serviceLog
							.warn("invalid activity counts key format: %s", key);
				}
			}
			result = activityCounts.toString();
		}

		return result;
	}

	/**
	 * Only a likeActionType of exactly "plusOne" gets the plus-one header; null or any other value
	 * gets the likes header.
	 */
	public static final String getSocialHeader(Context context, final ConfigService service) {
		String result = null;

		if (service.likeActionType != null && service.likeActionType.equals("plusOne")) {
			result = context.getResources().getString(R.string.social_action_plusone);
		} else {
			result = context.getResources().getString(R.string.social_likes_header);
		}

		return result;
	}
}
