/*
 * Sets up a subscription prompt for one service and returns whether it should show.
 * updateForService returns false for a null service or for one that is not a server-provided
 * subscription service. With no account or an unentitled one, it fills the icon, name,
 * description, two prompt lines and a button from the service config. The wording depends on phone
 * or tablet, on subscriber, non-subscriber or signed-out state, and on the promotion flag. An
 * entitled account is shown only when showSignedInAccount is true. highlightSubstring colors a
 * phrase from the config inside the lead text.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

public class ServicePromptView extends LinearLayout {
    /**
     * These child views are found by id in onFinishInflate, which must run before
     * updateForService.
     */
    FLButton button;
    TextView promptText1;
    TextView promptText2;
    TextDisplay promptName;

    public ServicePromptView(Context context) {
        super(context);
    }

    public ServicePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = (FLButton) findViewById(R.id.service_button);
        promptText1 = (TextView) findViewById(R.id.service_prompt_text1);
        promptText2 = (TextView) findViewById(R.id.service_prompt_text2);
        promptName = (FLLabelTextView) findViewById(R.id.service_prompt_name);
    }

    public final boolean updateForService(String service, boolean showSignedInAccount) {
        // An empty click listener makes this view clickable, so it takes the taps that land on it.
        // The listener is set before the early returns, so it stays even when the result is false.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (service == null) {
            return false;
        }
        ConfigService configService = FlipboardManager.sharedInstance.getConfigService(service);
        if (!configService.fromServer || !configService.isSubscriptionService) {
            return false;
        }
        final Account account = FlipboardManager.sharedInstance.currentUser.getAccount(service);
        // The promotion flag is on only when subscriptions are enabled and either there is no
        // account or its user service allows subscribing. Every call-to-action string below is
        // chosen with it.
        boolean promotingOnionRing = (FlipboardManager.subscriptionsEnabled && (account == null || account.userService.allowedToSubscribe));
        final boolean isPhone = FlipboardApplication.instance.isPhone();
        final FLImageView icon = (FLImageView) findViewById(R.id.service_prompt_icon);
        if (account == null || !account.isEntitled()) {
            setVisibility(View.VISIBLE);
            // LinkMovementMethod makes links in the HTML prompt text clickable.
            promptText1.setMovementMethod(LinkMovementMethod.getInstance());
            promptText2.setMovementMethod(LinkMovementMethod.getInstance());
            final TextView promptDescription = (TextView) findViewById(R.id.service_prompt_description);
            // This sign-in text is the default; the signed-in branch replaces it with the
            // subscription level name.
            promptDescription.setText(highlightSubstring(configService.callToActionLeadPromptSignIn(promotingOnionRing), configService.callToActionLeadPromptSignInBoldSubstring(promotingOnionRing)));
            if (account != null) {
                icon.setImage(account.getIcon());
                promptName.setText(account.getName());
                promptDescription.setText(account.userService.subscriptionLevelDisplayName);
                final CharSequence promptTextString;
                // Subscribers get upgrade wording, and non-subscribers get subscribe wording plus
                // a button.
                if (account.isSubscriber()) {
                    promptTextString = highlightSubstring(configService.callToActionLeadPromptUpgrade(promotingOnionRing), configService.callToActionLeadPromptUpgradeBoldSubstring(promotingOnionRing));
                    final String promptText2String = isPhone ? configService.callToActionUpgradePromptForSmartphone(promotingOnionRing) : configService.callToActionUpgradePromptForTablet(promotingOnionRing);
                    // A null or empty second prompt hides that line instead of leaving a blank
                    // row.
                    if (promptText2String != null && promptText2String.length() > 0) {
                        promptText2.setVisibility(VISIBLE);
                        promptText2.setText(Html.fromHtml(promptText2String));
                    } else {
                        promptText2.setVisibility(GONE);
                    }
                } else {
                    promptTextString = highlightSubstring(configService.callToActionLeadPromptSubscribe(promotingOnionRing), configService.callToActionLeadPromptSubscribeBoldSubstring(promotingOnionRing));
                    final String promptText2String = isPhone ? configService.callToActionSubscribePromptForSmartphoneAuthenticated(promotingOnionRing) : configService.callToActionSubscribePromptForTabletAuthenticated(promotingOnionRing);
                    if (promptText2String != null && promptText2String.length() > 0) {
                        promptText2.setVisibility(VISIBLE);
                        promptText2.setText(Html.fromHtml(promptText2String));
                    } else {
                        promptText2.setVisibility(GONE);
                    }
                    final String buttonTitle = configService.callToActionButtonTitleForNonSubscriber(promotingOnionRing);
                    final String buttonUrl = configService.callToActionButtonLinkForNonSubscriber(promotingOnionRing);
                    // The button shows only with a non-empty title and a non-null link; otherwise
                    // it is hidden.
                    if (buttonTitle != null && buttonTitle.length() > 0 && buttonUrl != null) {
                        button.setVisibility(View.VISIBLE);
                        button.setText(buttonTitle);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tap hands the link to the system as a view intent.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonUrl));
                                getContext().startActivity(intent);
                            }
                        });
                    } else {
                        button.setVisibility(GONE);
                    }
                }
                // As with the second prompt, an empty or null lead text hides the first line.
                if (promptTextString != null && promptTextString.length() > 0) {
                    promptText1.setVisibility(VISIBLE);
                    promptText1.setText(promptTextString);
                } else {
                    promptText1.setVisibility(GONE);
                }
            } else {
                // Signed-out state: the name is hidden, the service's own icon is shown, and the
                // sign-in lead text is the description.
                promptText1.setVisibility(GONE);
                icon.setImage(configService.getIcon());
                promptName.setVisibility(GONE);
                promptDescription.setText(highlightSubstring(configService.callToActionLeadPromptSignIn(promotingOnionRing), configService.callToActionLeadPromptSignInBoldSubstring(promotingOnionRing)));
                final String buttonTitle = configService.callToActionButtonTitleForNonAuthenticated(promotingOnionRing);
                final String buttonUrl = configService.callToActionButtonLinkForNonAuthenticated(promotingOnionRing);
                if (buttonTitle != null && buttonTitle.length() > 0 && buttonUrl != null) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(buttonTitle);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = null;
                            try {
                                // The extra parameter is joined with &, so buttonUrl is expected
                                // to carry a query string already.
                                uri = Uri.parse(buttonUrl + "&from=usageSocialLoginOriginFSS");
                            } catch (Throwable ignored) {
                                Log.mainLog.warn("%-e", ignored);
                            }
                            if (uri == null) {
                                Uri.parse(buttonUrl);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(intent);
                        }
                    });
                } else {
                    button.setVisibility(GONE);
                }
                // If the device-specific signed-out wording is null, the generic subscribe prompt
                // is used; in this branch the text goes into the first prompt line.
                String promptText2String = isPhone ? configService.callToActionSubscribePromptForSmartphoneNonAuthenticated(promotingOnionRing) : configService.callToActionSubscribePromptForTabletNonAuthenticated(promotingOnionRing);
                if (promptText2String == null) {
                    promptText2String = configService.callToActionSubscribePrompt();
                }
                if (promptText2String != null) {
                    promptText1.setText(promptText2String != null ? Html.fromHtml(promptText2String) : promptText2String);
                    promptText1.setVisibility(VISIBLE);
                } else {
                    promptText1.setVisibility(GONE);
                }
            }
            // Every missing or unentitled account reaches this point, so the prompt counts as
            // shown.
            return true;
        } else if (showSignedInAccount) {
            promptText1.setVisibility(GONE);
            promptText2.setVisibility(GONE);
            button.setVisibility(GONE);
            setVisibility(VISIBLE);
            promptName.setVisibility(VISIBLE);
            promptName.setText(account.getName());
            icon.setImage(account.getIcon());
            TextDisplay promptDescription = (TextDisplay) findViewById(R.id.service_prompt_description);
            promptDescription.setText(account.userService.subscriptionLevelDisplayName);
            return true;
        }
        // Entitled account without showSignedInAccount: there is nothing to prompt, and the view's
        // visibility is left as it was.
        return false;
    }

    /**
     * Colors the first occurrence of substring in text with text_white. If either string is null
     * or substring is absent, text is returned unchanged, possibly null. Example: for text "Sign
     * in now" and substring "now", the span runs from 8 to 11.
     */
    private CharSequence highlightSubstring(String text, String substring) {
        if (substring != null && text != null) {
            int index = text.indexOf(substring);
            if (index >= 0) {
                SpannableString ss = new SpannableString(text);
                ForegroundColorSpan highlight = new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_white));
                // The span is exclusive at both ends, so text inserted at either edge is not
                // colored.
                ss.setSpan(highlight, index, index + substring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return ss;
            }
        }
        return text;
    }
}
