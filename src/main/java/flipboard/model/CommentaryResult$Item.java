/*
 * Holds the social activity for one item: a commentary list of likes, shares and comments, plus
 * separate counters. Each mutator keeps the list and its counter in step by adding or removing one
 * entry and adjusting the matching count together. Like and share state comes from scanning
 * commentary for an entry of that type whose service and user id match the account. New entries go
 * in at index 0, so the newest comes first. Both mutators and scans iterate commentary, so it must
 * be non-null.
 */
package flipboard.model;

import flipboard.json.JsonModel;
import flipboard.service.Account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommentaryResult$Item extends JsonModel {
    public long ttl;

    public String id;

    public List<Commentary> commentary;

    public int commentCount;
    public int likeCount;
    public int shareCount;
    public int genericCount;

    public int subscribersCount;

    public List<Metric> profileMetrics;

    public List<String> metrics;

    public int authorFollowerCount;

    public List<FeedItem> inReplyToChain;

    /**
     * Starts both lists empty. The plain constructor leaves them null, and the iterating methods
     * would then throw.
     */
    public static CommentaryResult$Item make() {
        CommentaryResult$Item item = new CommentaryResult$Item();
        item.commentary = new ArrayList<>();
        item.inReplyToChain = new ArrayList<>();
        return item;
    }

    /**
     * Adds this item's commentary that the given item does not already contain to it.
     * @param activity metric level activity from comments endpoint
     * @return the given item
     */
    public CommentaryResult$Item withActivity(CommentaryResult$Item activity) {
        // Entries are compared by their toString() text, not by equals(). Entries already in
        // activity are never added again, and text repeated within this item is added only once.
        Set<String> commentStrings = new HashSet<>(activity.commentary.size());
        for (Commentary commentary : activity.commentary) {
            commentStrings.add(commentary.toString());
        }
        for (Commentary commentary : this.commentary) {
            if (commentStrings.add(commentary.toString())) {
                activity.commentary.add(commentary);
            }
        }
        return activity;
    }

    public void setLiked(boolean yes, Account account) {
        // Does nothing when the state already matches, so likeCount changes by at most one per
        // call.
        if (yes != isLiked(account)) {
            if (!yes) {
                Iterator<Commentary> it = commentary.iterator();
                while (it.hasNext()) {
                    Commentary commentary = it.next();
                    if ("like".equals(commentary.type) && account.isSameUser(commentary.service, commentary.userid)) {
                        it.remove();
                        this.likeCount--;
                        break;
                    }
                }
            } else {
                // Built with no text and inserted first, so it shows at the top.
                Commentary c = new Commentary().fromAccount("like", null, account);
                commentary.add(0, c);
                likeCount++;
            }
        }
    }

    public void setShared(boolean yes, Account account) {
        if (yes != isShared(account)) {
            if (!yes) {
                Iterator<Commentary> it = commentary.iterator();
                while (it.hasNext()) {
                    Commentary commentary = it.next();
                    if ("share".equals(commentary.type) && account.isSameUser(commentary.service, commentary.userid)) {
                        it.remove();
                        this.shareCount--;
                        break;
                    }
                }
            } else {
                Commentary c = new Commentary().fromAccount(String.valueOf("share"), null, account);
                commentary.add(0, c);
                shareCount++;
            }
        }
    }

    /**
     * Adds a comment at the front of the list.
     * @return the comment
     */
    public Commentary addComment(String text, Account account) {
        Commentary c = new Commentary().fromAccount("comment", text, account);
        c.canDelete = false;
        commentary.add(0, c);
        commentCount++;
        return c;
    }

    /**
     * commentCount drops only when the entry was actually present, so removing an unknown comment
     * leaves the count unchanged.
     */
    public void removeComment(Commentary comment) {
        if (this.commentary.remove(comment)) {
            this.commentCount--;
        }
    }

    public boolean isLiked(Account account) {
        if (account != null) {
            for (Commentary item : commentary) {
                if ("like".equals(item.type) && account.isSameUser(item.service, item.userid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isShared(Account account) {
        if (account != null) {
            for (Commentary item : commentary) {
                if ("share".equals(item.type) && account.isSameUser(item.service, item.userid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean anyActivity() {
        // True if any counter is positive or the list has entries. For example, all counts zero
        // with one commentary entry still returns true.
        return commentCount + likeCount + shareCount + genericCount > 0 || commentary.size() > 0;
    }

    /**
     * metrics is compared by reference, so two distinct lists with equal contents count as
     * changed. profileMetrics, subscribersCount and commentary are not compared.
     */
    public boolean hasChanged(CommentaryResult$Item activityItem) {
        return commentCount != activityItem.commentCount
            || likeCount != activityItem.likeCount
            || shareCount != activityItem.shareCount
            || genericCount != activityItem.genericCount
            || metrics != activityItem.metrics;
    }
}
