/*
 * Builds a scrolling social panel for one feed item: rows of avatars for sharers and likers, text
 * mentions, up to a few "flipped in" magazine thumbnails, the item's comments, and its reply
 * chain. bind stores the section, config and item, registers this view as the item's commentary
 * observer, and starts a server fetch; every commentary change then reaches refreshCommentary,
 * which rebuilds the rows on the UI thread. The attachedToWindow flag is shared by the attach and
 * detach callbacks and the async callbacks, so late results are ignored once the view is detached.
 * Taps on avatars open an author popover, and taps on magazine thumbnails open that section.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.io.NetworkManager;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.model.UserState;
import flipboard.model.UserState$State;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.CommentaryCallback;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.FLTextUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shows the commentary list widget.
 */
public class CommentaryList extends ScrollView implements View.OnClickListener, HasCommentaryItem$CommentaryChangedObserver {
	/**
	 * Chosen once per process. Tablets use the social bar layout and other devices use the social
	 * card layout, and every group row (comments, likers, mentions, flipped-in) is inflated from
	 * it.
	 */
	private static int commentaryLayout = FlipboardApplication.instance.tablet ? R.layout.social_bar_commentary : R.layout.social_card_commentary;
	ConfigService configService;
	Section section;
	FeedItem item;
	/**
	 * Set by bind and onAttachedToWindow and cleared on detach. It keeps observer registration
	 * from being doubled and tells async callbacks whether the view can still be touched.
	 */
	boolean attachedToWindow;
	/**
	 * Cached muted authors from the user state. Null means not read yet, or cleared after a flag
	 * so the next addComment reads it again.
	 */
	private List<UserState$MutedAuthor> mutedAuthors;
	FlipboardActivity activity;

	public CommentaryList(Context context) {
		super(context);
	}

	public CommentaryList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(FlipboardActivity activity) {
		this.activity = activity;
	}

	private String getString(int resId) {
		return getResources().getString(resId);
	}

	/**
	 * Must be called after setActivity, because the offline toast and the comment dialogs use
	 * activity. Setting attachedToWindow here means a later onAttachedToWindow will not add the
	 * observer a second time.
	 */
	public final void bind(final Section section, final ConfigService configService, final FeedItem item) {
        final Log log = SocialBarTablet.log;

		this.configService = configService;
		this.item = item;
		this.section = section;

		this.attachedToWindow = true;
		this.item.addObserver(this);

		// These draw the mention and flipped-in rows at once from data already on the item;
		// refreshCommentary clears and redraws them with everything else.
		addMentions();
		addFlippedIn();

		final View busyView = findViewById(R.id.social_card_middle_busy);
	    final NetworkManager networkManager = NetworkManager.instance;
		// When offline, only the toast shows and the spinner is hidden. No refresh or fetch runs,
		// so only the rows added just above appear.
		if (!networkManager.isOnline()) {
			ImageToast.showErrorToast(activity, getString(R.string.network_not_available));
            busyView.setVisibility(GONE);
		} else {
			// Draws whatever commentary the item already holds, without waiting for the fetch.
			FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshCommentary();
				}
			});

			List<FeedItem> fetchList = new ArrayList<FeedItem>();
			fetchList.add(item);
			// The fetch callbacks only hide the spinner. New commentary is expected to reach the
			// view through onCommentaryChanged, the observer registered above.
			FlipboardManager.sharedInstance.fetchSocialActivity(fetchList, new CommentaryCallback() {
				@Override
				public void notifySuccess(CommentaryResult args) {
					// Skips the UI update if the view was detached before the result arrived.
					if (CommentaryList.this.attachedToWindow) {
						FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								busyView.setVisibility(GONE);
							}
						});
					}
				}

				@Override
				public void notifyFailure(String errorMessage) {
					if (CommentaryList.this.attachedToWindow) {
                        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                busyView.setVisibility(GONE);
                            }
                        });
					}
				}
			});
		}
	}

	/**
	 * Rebuilds every commentary row from item and its cross posts. Views tagged 0 are the comment
	 * group and views tagged 1 are liker, mention and flipped-in rows; both are removed first so a
	 * repeated refresh does not stack duplicates. Reply-chain rows use tag 2 and are removed
	 * as well.
	 */
	private void refreshCommentary() {
		// clear all comments and likers
		final ViewGroup middle = (ViewGroup) findViewById(R.id.social_card_middle);
		// View.findViewWithTag matches with equals, so the boxed Integer tags set by addComment,
		// addLikersRow and addFlippedIn are found here. The loop runs until no view with the tag
		// is left.
		for (View v; (v = middle.findViewWithTag(0)) != null;) {
			middle.removeView(v);
		}
		final ViewGroup middle2 = (ViewGroup) findViewById(R.id.social_card_middle);
		for (View v; (v = middle2.findViewWithTag(1)) != null;) {
			middle2.removeView(v);
		}
		for (View v; (v = middle2.findViewWithTag(2)) != null;) {
			middle2.removeView(v);
		}
		addFlippedIn();
		addMentions();

		List<FeedItem> items = new ArrayList<FeedItem>();
		items.add(item);
		// Cross posts of the item are merged into one set of counts and rows together with the
		// item itself.
		if (item.crossPosts != null) {
			items.addAll(item.crossPosts);
		}

		final User user = FlipboardManager.sharedInstance.currentUser;

		// aggregate commentary items
		int totalComments = 0;

		// Maps each row header label to the named users shown as avatars under it. ArrayMap keeps
		// insertion order only by hash, so row order comes from typeToLikeLabel instead.
		final Map<String, List<LinkAuthorInfo>> likedUsers = new ArrayMap<String, List<LinkAuthorInfo>>();
		// Maps a commentary type ("like", "share", "sharedwith") to its header labels in the order
		// first seen. The drawing pass reads only this map.
		final Map<String, List<String>> typeToLikeLabel = new ArrayMap<String, List<String>>();

		final List<Commentary> comments = new ArrayList<Commentary>();

		final List<FeedItem> replyChain = new ArrayList<FeedItem>();

		// Total count per header label: one for each named entry, plus the unnamed remainder of
		// the result's like or share count. This count makes the "and N others" text.
		final Map<String, Integer> invokedCountMap = new ArrayMap<String, Integer>();

		for (FeedItem xpItem : items) {
			CommentaryResult$Item commentaryResult = xpItem.commentary;
			if (commentaryResult == null) {
				continue;
			}
			// These start as the server totals and are lowered once per named entry. What is left
			// is the number of unnamed likes or shares. Example: likeCount 5 with 2 named like
			// entries leaves 3.
			int shareCount = commentaryResult.shareCount;
			int likeCount = commentaryResult.likeCount;
			totalComments += commentaryResult.commentCount;
			if (commentaryResult.inReplyToChain != null) {
				replyChain.addAll(commentaryResult.inReplyToChain);
			}

            ConfigService containingConfigService = null;

			// The config of the first entry's service becomes the config for this item's leftover
			// counts.
			for (Commentary entry : commentaryResult.commentary) {
                ConfigService configService = FlipboardManager.sharedInstance.getConfigService(entry.service);
                if (containingConfigService == null) {
                    containingConfigService = configService;
                }
				if (entry.type.equals("comment")) {
					comments.add(entry);
				} else if (entry.type.equals("like") && entry.service.equals("googlereader") && user.accounts.get("googlereader:" + entry.userid) != null) {
					// skip likes made with the user's own Google Reader account
					continue;
				} else {
					String typeLabel = null;
					if (entry.type.equals("like")) {
						// The like header depends on the bound configService flag, not the entry's
						// service. A null label drops the entry without lowering likeCount.
						typeLabel = (this.configService.hideLikesInSocialCard) ? null : CoverStoryTextFormatter.getSocialHeader(getContext(), configService);
					} else if (entry.type.equals("share")) {
                        typeLabel = configService.pluralShareItemString();
                    } else if (entry.type.equals("sharedwith")) {
						typeLabel = getResources().getString(R.string.social_sharedwith_header);
					}
					if (typeLabel != null) {
						// The first entry for a label creates its avatar list and zero count, and
						// records the label under its type so the drawing pass can find it.
						if (!likedUsers.containsKey(typeLabel)) {
							likedUsers.put(typeLabel, new ArrayList<LinkAuthorInfo>());
							invokedCountMap.put(typeLabel, 0);

							List<String> labels = typeToLikeLabel.get(entry.type);
							if (labels == null) {
								labels = new ArrayList<String>();
								typeToLikeLabel.put(entry.type, labels);
							}
							labels.add(typeLabel);
						}
						likedUsers.get(typeLabel).add(new LinkAuthorInfo(entry));
						invokedCountMap.put(typeLabel, 1 + invokedCountMap.get(typeLabel));
						if (entry.type.equals("like")) {
							--likeCount;
						} else if (entry.type.equals("share")) {
							--shareCount;
						}
					}
				}
			}

            // With no commentary entries, the leftover counts use the config of the item's own
            // service.
            if (containingConfigService == null) {
                containingConfigService = FlipboardManager.sharedInstance.getConfigService(xpItem.service);
            }

			// Unnamed shares are added to the count under the share label, even when no named
			// share entry created a row for it.
			if (shareCount > 0) {
				String typeLabel = containingConfigService.pluralShareItemString();
				if (!invokedCountMap.containsKey(typeLabel)) {
					invokedCountMap.put(typeLabel, shareCount);
				} else {
					invokedCountMap.put(typeLabel, shareCount + invokedCountMap.get(typeLabel));
				}
			}

			// Continuing the example, 2 named likes plus a remainder of 3 gives a count of 5 for
			// the like label. addLikersRow then shows the first name and 4 others.
			if (likeCount > 0 && !containingConfigService.hideLikesInSocialCard) {
				String typeLabel = CoverStoryTextFormatter.getSocialHeader(getContext(), containingConfigService);
				if (!invokedCountMap.containsKey(typeLabel)) {
					invokedCountMap.put(typeLabel, likeCount);
				} else {
					invokedCountMap.put(typeLabel, likeCount + invokedCountMap.get(typeLabel));
				}
			}
		}

		// Orders the reply chain oldest first. The long difference is reduced to its sign so it is
		// not cast to int.
		Collections.sort(replyChain, new Comparator<FeedItem>() {
			@Override
			public int compare(FeedItem lhs, FeedItem rhs) {
				long diff = lhs.dateCreated - rhs.dateCreated;
				return (diff > 0) ? 1 : ((diff == 0) ? 0 : -1);
			}
		});

		// sort comments by time, putting them in the order of 'configService.newestCommentsFirst'
		Collections.sort(comments, new Comparator<Commentary>() {
			@Override
			public int compare(Commentary lhs, Commentary rhs) {
				long diff = lhs.dateCreated - rhs.dateCreated;
				// Ascending by dateCreated, then flipped by multiplying by -1 when the bound
				// config asks for newest comments first.
				return ((diff > 0) ? 1 : ((diff == 0) ? 0 : -1)) * (configService.newestCommentsFirst ? -1 : 1);
			}
		});

		// Copied into a final local so the Runnable below can read it.
		final int commentCount = totalComments;

		// actually add comments and likers
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				// Only labels recorded for "sharedwith" and then "like" are drawn, in that order,
				// each as one avatar row.
				final String[] types = new String[] {"sharedwith", "like"};
				for (int i = 0; i < types.length; i++) {
					final String type = types[i];
					List<String> labels = typeToLikeLabel.get(type);
					if (labels != null) {
						for (String label : labels) {
							addLikersRow(label, likedUsers.get(label), invokedCountMap.get(label));
						}
					}
				}

				// Comments are drawn only when the results report a positive total, even if the
				// list itself is not empty.
				if (commentCount > 0) {
					for (Commentary comment : comments) {
						if ("comment".equals(comment.type)) {
							addComment(new CommentaryInfo(comment), 0, R.string.social_comments_header);
						}
					}
				}

                // Reply-chain items go under tag 2 with the conversation header, below the
                // comments in group 0.
                for (FeedItem item : replyChain) {
                    addComment(new CommentaryInfo(item), 2, R.string.comments_view_header_conversation);
                }
            }
        });
	}

	@Override
	public void onCommentaryChanged(HasCommentaryItem commentaryItem) {
		FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshCommentary();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again only after a detach. A view that bind just set up is already registered.
		if (!this.attachedToWindow && this.item != null) {
			this.item.addObserver(this);
		}
		this.attachedToWindow = true;
	}

	/**
	 * Unregisters from item, the same object bind registered on.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.attachedToWindow = false;
		if (this.item != null) {
			this.item.removeObserver(this);
		}
	}

	/**
	 * Adds one comment under the group view tagged groupTag, creating that group with a header
	 * from titleResourceId the first time. Comments by muted authors are skipped.
	 */
	private void addComment(final CommentaryInfo comment, int groupTag, int titleResourceId) {
		// The muted list is read lazily from a copy of the user state and then cached until the
		// flag action mutes another author, whose views it also removes directly.
		if (mutedAuthors == null) {
			UserState$State state = FlipboardManager.sharedInstance.currentUser.copyUserState().state;
			if (state != null && state.data != null && state.data.mutedAuthors != null) {
				mutedAuthors = state.data.mutedAuthors;
			}
		}

		boolean shouldMute = false;
		if (mutedAuthors != null && comment.username != null) {
			for (UserState$MutedAuthor mutedAuthor : mutedAuthors) {
				// Matches on the exact username. Once a match is found, the flag stays true for
				// the rest of the loop.
				shouldMute = shouldMute || comment.username.equals(mutedAuthor.authorUsername);
			}
		}

		if (shouldMute) {
			return;
		}

		final String who = (comment.displayName != null) ? comment.displayName : null;

		final String uri = (comment.imageUrl != null) ? comment.imageUrl : null;
		final String body = (comment.text != null) ? comment.text : null;
		final long millis = comment.timestampMillis;

		final ViewGroup middle = (ViewGroup) findViewById(R.id.social_card_middle);

		final View commentaryView;
		// Reuses the group already in the panel, so all comments with the same tag collect under
		// one header.
		View view = middle.findViewWithTag(groupTag);
		if (view != null) {
			commentaryView = view;
		} else {
			commentaryView = inflate(getContext(), commentaryLayout, null);
			commentaryView.setTag(groupTag);
			TextDisplay headerTextDisplay = (TextDisplay) commentaryView.findViewById(R.id.social_card_commentary_title);
			String headerString = CommentaryList.this.getResources().getString(titleResourceId);
			headerTextDisplay.setText(headerString);
			// Comment groups hide the "who" summary text, which is used only by liker rows.
			commentaryView.findViewById(R.id.social_card_commentary_who_text).setVisibility(GONE);
			middle.addView(commentaryView);
		}

		View singleCommentView = inflate(getContext(), R.layout.social_card_single_comment, null);
		FLImageView authorImageView = (FLImageView) singleCommentView.findViewById(R.id.social_card_comment_author_avatar);
		if (uri != null) {
			authorImageView.setImage(uri);
		} else {
			authorImageView.setBitmap(R.drawable.avatar_default);
		}
		// The tag is what onClick reads to build the author popover.
		authorImageView.setTag(comment);
		authorImageView.setOnClickListener(this);

		TextDisplay authorTextDisplay = (TextDisplay) singleCommentView.findViewById(R.id.social_card_comment_author_text);
		authorTextDisplay.setText(who);

		// Long bodies are cut to 1500 characters before links are added, and a null body becomes
		// empty text.
		String truncated = StringUtil.truncate((body == null) ? "" : body, 1500);

		// These arguments go with any magazine section link made clickable in the comment text.
		Bundle args = new Bundle();
		args.putString("source", "sectionLink");
		args.putString("linkType", "magazine");

		TextView bodyTextView = (TextView) singleCommentView.findViewById(R.id.social_card_comment_text);
		bodyTextView.setText(FLTextUtil.toLinkedText(truncated, comment.sectionLinks, args));

		CharSequence time = TimeFormatter.formatTimeAgo(getContext(), millis);

		TextDisplay timeStampTextDisplay = (TextDisplay) singleCommentView.findViewById(R.id.social_card_comment_time_ago);
		timeStampTextDisplay.setText(time);

		final ViewGroup middleCommentsAddon = (ViewGroup) commentaryView.findViewById(R.id.social_card_comments_middle);
		commentaryView.findViewById(R.id.social_card_non_comments_middle).setVisibility(GONE);

		// Tagged with the comment id so the flag action can find and remove this comment's view.
		singleCommentView.setTag(comment.id);
		middleCommentsAddon.addView(singleCommentView);
		singleCommentView.setLongClickable(true);

		final ImageView reportOverflow = (ImageView) singleCommentView.findViewById(R.id.social_card_comment_report_overflow);
		final PopupMenu popupMenu = new PopupMenu(getContext(), reportOverflow);
		popupMenu.inflate(R.menu.comment);

		// Flagging is offered only for comments from the "flipboard" service on an item with an
		// id, and never for the current user's own comments.
		boolean allowFlipboardCommentFlagging = (comment.service != null
				&& comment.service.equalsIgnoreCase("flipboard")
				&& item.id != null);
		if (allowFlipboardCommentFlagging && comment.commentary.userid.equals(FlipboardManager.sharedInstance.currentUser.uid)) {
			allowFlipboardCommentFlagging = false;
		}

		boolean allowCommentRemoval = comment.canDelete;

		// The overflow icon is hidden when neither action applies. Otherwise, menu entries that do
		// not apply are removed from the popup.
		reportOverflow.setVisibility((allowFlipboardCommentFlagging || allowCommentRemoval)
				? VISIBLE
				: GONE);

		if (!allowFlipboardCommentFlagging) {
			popupMenu.getMenu().removeItem(R.id.menu_comment_flag);
		}

		if (!allowCommentRemoval) {
			popupMenu.getMenu().removeItem(R.id.menu_comment_remove);
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					case R.id.menu_comment_flag: {
						final BaseDialogFragment fragment = new BaseDialogFragment();
						fragment.setTitleRes(R.string.are_you_sure);
						fragment.setMessageRes(R.string.report_author_alert_message);
						fragment.setNegativeTextRes(R.string.cancel_button);
						fragment.setPositiveTextRes(R.string.flag_inappropriate);
						fragment.callback = new ForwardingDialogCallbacks() {
							@Override
							public void onPositive(android.support.v4.app.DialogFragment dialog) {
								// Log the event to Flap.
								final User user = FlipboardManager.sharedInstance.currentUser;
								// The report is sent without waiting for it. Muting and view
								// removal below happen at once, whatever the report's result.
								FlipboardManager.sharedInstance.getFlap().reportItem(user, section, item, comment.commentary, "reportComment", new ResultCallback2() {
									@Override
									public void notifySuccess(Object args) {
										Log log = Log.mainLog;
										String id = item.id;
									}

									@Override
									public void notifyFailure(String errorMessage) {
										Log.mainLog.w("failed to flag %s ", item.id);
									}
								});

								// Mute the user.
								final UserState$MutedAuthor mutedAuthor = new UserState$MutedAuthor();
								mutedAuthor.authorUsername = comment.username;
								mutedAuthor.authorDisplayName = comment.displayName;
								mutedAuthor.serviceName = comment.service;
								user.muteAuthors(Collections.singletonList(mutedAuthor), null);
								// Read again on the next refresh, so the author stays hidden.
								mutedAuthors = null;
								// Removes views only for comments in the item's own commentary
								// whose author username matches, and only from the group this
								// comment was added to.
								if (item.commentary != null) {
									for (Commentary c : item.commentary.commentary) {
										if (c != null && c.type.equals("comment") && c.authorUsername.equals(comment.username)) {
											final View toRemove = middleCommentsAddon.findViewWithTag(c.id);
											middleCommentsAddon.removeView(toRemove);
										}
									}
								}
							}
						};
						fragment.show(activity.getSupportFragmentManager(), "flag");
						return true;
					}
					case R.id.menu_comment_remove: {
						final BaseDialogFragment fragment = new BaseDialogFragment();
						fragment.setTitleRes(R.string.are_you_sure);
						fragment.setMessageRes(R.string.remove_comment_alert_message);
						fragment.setPositiveTextRes(R.string.remove_button);
						fragment.setNegativeTextRes(R.string.cancel_button);
						fragment.callback = new ForwardingDialogCallbacks() {
							@Override
							public void onPositive(android.support.v4.app.DialogFragment dialog) {
								String itemSocialId = item.getSocialId();
								// The request runs on the background scheduler and its result is
								// delivered on the main thread, so the callbacks can touch views
								// directly.
								FlapService.getFlapNetwork().removeComment(itemSocialId, comment.id)
										.subscribeOn(FlipboardManager.backgroundScheduler)
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new SimpleSubscriber<FlapObjectResult<FLObject>>() {
											@Override
											public void onError(Throwable throwable) {
												// After a detach, the failure banner is not shown.
												if (!attachedToWindow) {
													return;
												}
												// Builds the error banner text from the short error
												// title format, filled with the "remove" button
												// text.
												final String failedString = activity.getString(R.string.social_error_short_title_format);
												final String removeString = activity.getString(R.string.remove_button);
												final String failedFormat = Format.format(failedString, removeString);
												activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, failedFormat);
											}

											@Override
											public void onCompleted() {
												if (!attachedToWindow) {
													return;
												}
												// The local copy is changed only after the server
												// call completes. No view is removed here directly.
												if (comment.commentary != null) {
													item.removeCommentOnUIThread(comment.commentary);
												}
											}
										});
							}
						};
						fragment.show(activity.getSupportFragmentManager(), "remove_comment");
						return true;
					}
					default:
						return false;
				}
			}
		});
		reportOverflow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
			}
		});
	}

	/**
	 * Builds the flipped-in row (tag 1) from magazine links found in the item's share commentary.
	 * It is skipped entirely in the China release.
	 */
	void addFlippedIn() {
		if (!FlipboardManager.isChinaRelease) {
			final FeedItem feedItem = this.item;
			final List<FeedSectionLink> list;
			if (feedItem == null) {
				list = null;
			} else {
				list = new ArrayList<FeedSectionLink>();
				if (feedItem.commentary != null && feedItem.commentary.commentary != null) {
					for (Commentary commentary : feedItem.commentary.commentary) {
						// Only share entries with section links count, and of those only links
						// that are magazines.
						if ("share".equals(commentary.type) && commentary.sectionLinks != null) {
							for (FeedSectionLink link : commentary.sectionLinks) {
								if (link.isMagazine()) {
									FeedSectionLink copy = link.copy();
									// Each thumbnail shows the name of the person who shared it
									// into that magazine.
									copy.username = commentary.authorDisplayName;
									list.add(copy);
									// This size check stops only the scan of the current share's
									// links. The outer loop then moves on to the next share entry.
									if (list.size() >= 3) {
										break;
									}
								}
							}
						}
					}
				}
			}
			// Nothing is inflated or added when no magazine links were found.
			if (list.size() > 0) {
				final ViewGroup middle = (ViewGroup) findViewById(R.id.social_card_middle);
				final View commentaryView = inflate(getContext(), commentaryLayout, null);
				final ViewGroup nonCommentsView = (ViewGroup) commentaryView.findViewById(R.id.social_card_non_comments_middle);
				commentaryView.setTag(1);
				// The thumbnails and the row are added later on the UI thread, so this row may
				// appear after rows added in the same pass.
				FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (final FeedSectionLink link : list) {
							final MagazineThumbView magThumb = (MagazineThumbView) LayoutInflater.from(getContext()).inflate(R.layout.share_magazine_thumb, null);
							final FLImageView img = (FLImageView) magThumb.findViewById(R.id.thumb);
							final TextDisplay textDisplay = (TextDisplay) magThumb.findViewById(R.id.title);
							final Resources resources = getContext().getResources();
							final int width = resources.getDimensionPixelSize(R.dimen.social_card_flipped_in_magazine_width);
							final int height = resources.getDimensionPixelSize(R.dimen.social_card_flipped_in_magazine_height);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) magThumb.getLayoutParams();
							if (lp == null) {
								lp = new RelativeLayout.LayoutParams(width, height);
							} else {
								lp.width = width;
								lp.height = height;
							}
							magThumb.setLayoutParams(lp);

							// The margin is set on the same params object the thumbnail already
							// holds, so it still applies.
							lp.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.social_card_avatar_margin), 0);
							if (link.image != null && link.image.smallURL != null) {
								img.setImage(link.image.smallURL);
							}
							if (link.title != null) {
								textDisplay.setText(link.title);
							}
							if (link.username != null) {
								magThumb.setAuthor(link.username);
							}
							// onClick opens the section for this link.
							magThumb.setTag(link);
							magThumb.setOnClickListener(CommentaryList.this);
							nonCommentsView.addView(magThumb);
						}

						final TextDisplay headerTextDisplay = (TextDisplay) commentaryView.findViewById(R.id.social_card_commentary_title);
						final String headerString = getContext().getResources().getString(R.string.social_flipped_in_header);
						headerTextDisplay.setText(headerString);
						middle.addView(commentaryView);
						commentaryView.findViewById(R.id.social_card_comments_middle).setVisibility(GONE);
						commentaryView.findViewById(R.id.social_card_non_comments_middle).setVisibility(VISIBLE);
						commentaryView.findViewById(R.id.social_card_commentary_who_text).setVisibility(GONE);
					}
				});
			}
		}
	}

	void addMentions() {
		// Mentions come from the original item when this one has an original, and otherwise from
		// the item itself.
		final FeedItem item = (this.item.original != null) ? this.item.original : this.item;
		if (item.sectionLinks != null) {
			List<LinkAuthorInfo> list = null;
			for (FeedSectionLink link : item.sectionLinks) {
				// Only "textLink" section links count as mentions. The list is created only when
				// the first one is found, so no row is drawn without any.
				if (link.isType("textLink")) {
					if (list == null) {
						list = new ArrayList<LinkAuthorInfo>();
					}
					list.add(new LinkAuthorInfo(link));
				}
			}
			if (list != null) {
				// For mentions, the count is the number of named entries, so the label never says
				// "others" beyond the listed people.
				addLikersRow(getString(R.string.social_mentions_header), list, list.size());
			}
		}
	}

	/**
	 * Draws one avatar row tagged 1 under suppliedLabel. count is the total behind the row and may
	 * be larger than likers.size(). The row is added only if at least one liker has a display
	 * name.
	 */
	private void addLikersRow(final String suppliedLabel, final List<LinkAuthorInfo> likers, final int count) {
		if (count <= 0) {
			return;
		}
		int namedCount = 0;
		String first = null;
		String second = null;
		String rowLabel;
		if (suppliedLabel != null) {
			rowLabel = StringUtil.formatHeader(suppliedLabel);
		} else {
			rowLabel = "";
		}
		ViewGroup container = (ViewGroup) findViewById(R.id.social_card_middle);
		View likerView = inflate(getContext(), commentaryLayout, null);
		final ViewGroup middleAddon = (ViewGroup) likerView.findViewById(R.id.social_card_non_comments_middle);

		Resources resources = getResources();
		// All avatars in the row share this one params object: a square of the author icon size
		// with a right margin.
		LayoutParams lp = new LayoutParams(
				resources.getDimensionPixelSize(R.dimen.author_icon_size),
				resources.getDimensionPixelSize(R.dimen.author_icon_size)
		);
		lp.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.social_card_avatar_margin), 0);

		for (LinkAuthorInfo liker : likers) {
			String who;
			if (liker.displayName != null) {
				who = liker.displayName;
			} else {
				who = null;
			}
			String uri;
			if (liker.imageUrl != null) {
				uri = liker.imageUrl;
			} else {
				uri = null;
			}
			FLImageView imageView = (FLImageView) View.inflate(getContext(), R.layout.avatar_tile, null);
			imageView.setLayoutParams(lp);

			middleAddon.addView(imageView);

			// show the avatar, or the default one
			if (uri != null) {
				imageView.setImage(uri);
			} else {
				imageView.setBitmap(R.drawable.avatar_default);
			}
			imageView.setTag(liker);
			imageView.setOnClickListener(this);

			// extract information for label
			if (who != null) {
				if (0 == namedCount) {
					first = who;
				} else if (1 == namedCount) {
					second = who;
				}
				++namedCount;
			}
		}

		if (namedCount > 0) {
			// if there is anything to show then show it
			likerView.setTag(1);
			TextDisplay headerTextDisplay = (TextDisplay) likerView.findViewById(R.id.social_card_commentary_title);
			headerTextDisplay.setText(rowLabel);
			container.addView(likerView);
			likerView.findViewById(R.id.social_card_comments_middle).setVisibility(GONE);
			likerView.findViewById(R.id.social_card_non_comments_middle).setVisibility(VISIBLE);
			String label;
			// Examples: count 1 with 1 name shows that name; count 2 with 2 names uses the
			// two-person format; count 2 with 1 name gives others = 1 and the singular format;
			// count 5 gives others = 4 and the plural format.
			if (count == 1 && namedCount == 1) {
				label = first;
			} else if (count == 2 && namedCount == 2) {
				label = Format.format(getString(R.string.two_person_like_format), first, second);
			} else if (count >= 2) {
				int others = count - 1;
				if (others == 1) {
					label = Format.format(getString(R.string.multiple_person_like_singular_format), first, others);
				} else {
					label = Format.format(getString(R.string.multiple_person_like_plural_format), first, others);
				}
			} else {
				label = null;
			}
			TextDisplay textDisplay = (TextDisplay) likerView.findViewById(R.id.social_card_commentary_who_text);
			textDisplay.setText(label);
		}
	}

	/**
	 * Does nothing once the touch has moved or while magazines are disabled. Avatar taps open
	 * an author popover; magazine thumbnail taps open that section.
	 */
	@Override
	public void onClick(final View view) {
		if (FlipboardManager.sharedInstance.hasTouchMoved()) {
			return;
		}
		if (FlipboardManager.isMagazineDisabled()) {
			return;
		}

		if (view instanceof FLImageView && view.getTag() instanceof AuthorInfo) {
			final AuthorInfo tag = (AuthorInfo) view.getTag();
			// The config comes from the tapped author's service. It sets the service icon and
			// decides whether the user handle is shown.
			ConfigService configService = FlipboardManager.sharedInstance.getConfigService(tag.service);
			final FLPopoverWindow popoverWindow = new FLPopoverWindow(view, R.layout.status_popover);
			popoverWindow.setOffset(getResources().getColor(R.color.lightgray_background), getResources().getColor(R.color.background_light));
			popoverWindow.setSize(getResources().getDimensionPixelSize(R.dimen.popover_arrow_base), getResources().getDimensionPixelSize(R.dimen.popover_arrow_height));
			final View contentView = popoverWindow.contentView;
			FLImageView authorIcon = (FLImageView) contentView.findViewById(R.id.popover_author_icon);
			if (tag.imageUrl != null) {
				authorIcon.setImage(tag.imageUrl);
			} else {
				authorIcon.setBitmap(R.drawable.avatar_default);
			}
			if ((configService.icon32URL != null)) {
				((FLImageView) contentView.findViewById(R.id.popover_service_icon)).setImage(configService.icon32URL);
			}
			if (tag.displayName != null) {
				((TextDisplay) contentView.findViewById(R.id.popover_author_name)).setText(tag.displayName);
			}
			final View authorButton = contentView.findViewById(R.id.popover_author_button);
			// The author name opens the author's section only if the link allows showing it from
			// the current section. Only then is the disclosure arrow made visible.
			if (tag.sectionLink != null && tag.sectionLink.canShowSection(section.tocSection.remoteid)) {
				contentView.findViewById(R.id.popover_author_disclosure_arrow).setVisibility(View.VISIBLE);
				authorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FlipboardManager.sharedInstance.hasTouchMoved()) {
							return;
						}
						if (v == authorButton) {
							popoverWindow.dismiss();
							Bundle args = new Bundle();
							args.putString("source", "authorPopover");
							Section section  = new Section(tag.sectionLink);
							SocialHelper.openSection(section, activity, args);
						}
					}
				});
			}
			if (tag.username != null && configService.displayUserNameInAvatarPopOver) {
				String userName = tag.username;
				// A leading "@" is removed before the service's own handle format is applied.
				if (userName.startsWith("@")) {
					userName = userName.substring(1);
				}
				String displayFormat = configService.getProfilePopOverUserNameFormat();
				String displayString = Format.format(displayFormat, userName);
				((TextDisplay) contentView.findViewById(R.id.popover_author_handle)).setText(displayString);
			}
			contentView.findViewById(R.id.popover_text_button).setVisibility(View.GONE);

			// The profile option appears only when the author link carries a username.
			if (tag.sectionLink != null && tag.sectionLink.username != null) {
				final FLToolbar toolbar = (FLToolbar) contentView.findViewById(R.id.toolbar);
				toolbar.getMenu().add(Menu.NONE, R.id.menu_humanoid, 0, R.string.view_user_profile)
						.setIcon(R.drawable.profile_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.menu_humanoid:
								SocialHelper.showHideUserOptions(activity, section, tag.sectionLink, CommentaryList.this.item, popoverWindow);
								return true;
						}
						return false;
					}
				});
			}
			popoverWindow.show();
		} else if (view instanceof MagazineThumbView && view.getTag() != null) {
			FeedSectionLink link = (FeedSectionLink) view.getTag();
			if (link.remoteid != null) {
				final Section section = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(link.remoteid);
				Section toSection = (section == null) ? new Section(link) : section;
				Bundle args = new Bundle();
				args.putString("source", "authorPopover");
				SocialHelper.openSection(toSection, getContext(), args);
			}
		}
	}

}
