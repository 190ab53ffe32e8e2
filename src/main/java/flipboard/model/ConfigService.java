/*
 * Holds one content service's configuration as a JSON model and turns its raw fields into display
 * values. Most getters pass a stored key to FlipboardManager.sharedInstance.getDynamicString and
 * return the resolved text. The getters that take hasSub first pick one field of a pair, the plain
 * one when hasSub is true and the NoSub one otherwise, then resolve the chosen field the same way.
 * Through ContentDrawerListItemBase it also supplies drawer values, such as the name, icon and
 * folder flag, with fallbacks for absent fields, and copy() makes a clone of the whole object.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.StringUtil;

/**
 * Implementing Cloneable is what lets the clone() call in copy() go through Object's
 * field-by-field copy instead of throwing CloneNotSupportedException.
 */
public class ConfigService extends ContentDrawerListItemBase implements Cloneable {

    /**
     * Last fallback for getName(), used only when both title and the display name are null, and
     * then passed through StringUtil.formatName.
     */
    public String id;
    /**
     * Read only by displayName(), and only when the literal displayName field is null.
     */
    public String displayNameKey;
    public String displayName;
    /**
     * Starts true on a new instance, while canShare and canCompose start false.
     */
    public boolean canRead = true;
    public boolean canShare;
    public boolean canCompose;
    public String authenticationMode;
    /**
     * Also starts true on a new instance, unlike the other booleans near it.
     */
    public boolean showSignIn = true;
    public boolean newestCommentsFirst;
    public boolean hideLikesInSocialCard;
    public String flipboardCompanyAccountUserId;
    public String subsectionMethodName;
    public String subscribeWebLink;
    public String tocServiceTileColor;
    /**
     * Besides being resolved in followAlertTitle(), its presence alone decides supportsFollow(),
     * so clearing it turns follow support off.
     */
    public String followAlertTitleKey;
    public String pastTenseLikeAlertTitleKey;
    public String primaryShareButtonTitleKey;
    public String secondaryShareButtonTitleKey;
    public String singularShareItemStringKey;
    public String pluralShareItemStringKey;
    public String pastTenseShareAlertTitleKey;
    public String shareItemPlaceholderStringKey;
    public String tocSignInTextKey;
    public String pluralShareTargetDisplayNameKey;
    public String shareButtonTitleKey;
    /**
     * This field and the three that follow form two hasSub/NoSub pairs; each getter picks one
     * field of a pair on hasSub and resolves it as a dynamic-string key.
     */
    public String callToActionLeadPromptUpgradeBoldSubstring;
    public String callToActionLeadPromptUpgradeBoldSubstringNoSub;
    public String callToActionLeadPromptUpgrade;
    public String callToActionLeadPromptUpgradeNoSub;


    public String callToActionButtonTitleForNonAuthenticatedNoSub;
    public String callToActionButtonTitleForNonSubscriberNoSub;
    public String callToActionButtonTitleForNonAuthenticated;
    public String callToActionButtonTitleForNonSubscriber;
    /**
     * The four link fields are returned as stored by their getters, without going through
     * getDynamicString.
     */
    public String callToActionButtonLinkForNonAuthenticated;
    public String callToActionButtonLinkForNonAuthenticatedNoSub;
    public String callToActionButtonLinkForNonSubscriber;
    public String callToActionButtonLinkForNonSubscriberNoSub;

    public String callToActionSubscribePrompt;
    public String callToActionSubscribePromptForTabletNonAuthenticated;
    public String callToActionSubscribePromptForTabletNonAuthenticatedNoSub;
    public String callToActionSubscribePromptForSmartphoneNonAuthenticated;
    public String callToActionSubscribePromptForSmartphoneNonAuthenticatedNoSub;

    public String callToActionSubscribePromptForTabletAuthenticated;
    public String callToActionSubscribePromptForTabletAuthenticatedNoSub;
    public String callToActionSubscribePromptForSmartphoneAuthenticated;
    public String callToActionSubscribePromptForSmartphoneAuthenticatedNoSub;

    public String callToActionUpgradePromptForTablet;
    public String callToActionUpgradePromptForTabletNoSub;
    public String callToActionUpgradePromptForSmartphone;
    public String callToActionUpgradePromptForSmartphoneNoSub;

    public String stateNonAuthenticatedHTML;
    public String stateNonAuthenticatedTabletHTML;
    public String stateNonAuthenticatedTabletNoSubHTML;
    public String stateNonAuthenticatedSmartphoneHTML;
    public String stateNonAuthenticatedSmartphoneNoSubHTML;

    public String stateAuthenticatedNonSubscriberTabletHTML;
    public String stateAuthenticatedNonSubscriberTabletNoSubHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneNoSubHTML;

    public String stateAuthenticatedNonEntitledTabletHTML;
    public String stateAuthenticatedNonEntitledTabletNoSubHTML;
    public String stateAuthenticatedNonEntitledSmartphoneHTML;
    public String stateAuthenticatedNonEntitledSmartphoneNoSubHTML;

    /**
     * When null, getVerifiedImageURLOrDefault substitutes a fixed image URL.
     */
    public String verifiedImageURL;
    public String pluralGenericItemStringKey;
    public String singularGenericItemStringKey;

    public String callToActionLeadPromptSignInBoldSubstringNoSub;
    public String callToActionLeadPromptSignInBoldSubstring;
    public String callToActionLeadPromptSignInNoSub;
    public String callToActionLeadPromptSignIn;

    public String callToActionLeadPromptSubscribeBoldSubstring;
    public String callToActionLeadPromptSubscribeBoldSubstringNoSub;
    public String callToActionLeadPromptSubscribe;
    public String callToActionLeadPromptSubscribeNoSub;
    /**
     * May contain "%@" placeholders, which getProfilePopOverUserNameFormat rewrites before the
     * value is handed out.
     */
    public String profilePopOverUserNameFormat;
    public boolean supportsShareTargets;
    public boolean supportsMultipleSelectedShareTargets;
    public boolean defaultShareTextEnabled;
    public boolean supportsUnreadCounts;
    /**
     * Like and unlike support both start true on a new instance, so they are on unless a source
     * sets them false.
     */
    public boolean supportsLike = true;
    public boolean supportsUnlike = true;
    public boolean isSubscriptionService;
    public boolean displayUserNameInAvatarPopOver;
    public String likeActionType;
    public String shareActionType;
    /**
     * getIcon checks these eight URLs after the icon field, in this order from largest to
     * smallest.
     */
    public String icon128URL;
    public String icon96URL;
    public String icon64URL;
    public String icon64OpaqueURL;
    public String icon48URL;
    public String icon32URL;
    public String icon24URL;
    public String icon16URL;
    public String likeIconStyle;
    public String shareIconStyle;
    public int loginPageTabletPortraitWidth;
    public int loginPageTabletPortraitHeight;
    public int loginPageTabletLandscapeWidth;
    public int loginPageTabletLandscapeHeight;
    // Metering
    public Image meteringPartnerLogo;
    /**
     * Metering defaults on a new instance: the unit "day", one unit per session, at most three
     * articles per session, and metering shown from zero read articles.
     */
    public String meteringTimeUnit = "day";
    public int meteringUnitsPerSession = 1;
    public int meteringMaxArticleCountPerSession = 3;
    public int minimumReadArticlesBeforeMeteringShown = 0;
    /**
     * The product is 2,592,000, the number of seconds in thirty days.
     */
    public long meteringReadArticleExpirationTime = 30 * 24 * 60 * 60; // 30 days
    public String meteringInterstitialBackgroundUrl = "http://cdn.example/assets/partner/interstitial.jpg";
    public String meteringRoadblockBackgroundUrl = "http://cdn.example/assets/partner/roadblock.jpg";

    public String authenticationEndPoint;
    public String authenticationUserNameKey;

    /**
     * Marked transient, so Java serialization skips these two flags, and they start false on every
     * new instance.
     */
    public transient boolean fromServer;
    public transient boolean isReadLaterService;

    public String displayName() {
        // The literal displayName wins when it is set; otherwise displayNameKey is resolved as a
        // dynamic string, so a service can supply fixed text or a localizable key.
        return displayName != null ? displayName : FlipboardManager.sharedInstance.getDynamicString(displayNameKey);
    }

    public String primaryShareButtonTitle() {
        // Like the other one-key getters down to pluralGenericItemString, passes the stored key
        // unchanged to getDynamicString; what a null key yields is decided by that method.
        return FlipboardManager.sharedInstance.getDynamicString(primaryShareButtonTitleKey);
    }

    public String secondaryShareButtonTitle() {
        return FlipboardManager.sharedInstance.getDynamicString(secondaryShareButtonTitleKey);
    }

    public String followAlertTitle() {
        return FlipboardManager.sharedInstance.getDynamicString(followAlertTitleKey);
    }

    public String pastTenseLikeAlertTitle() {
        return FlipboardManager.sharedInstance.getDynamicString(pastTenseLikeAlertTitleKey);
    }

    public String singularShareItemString() {
        return FlipboardManager.sharedInstance.getDynamicString(singularShareItemStringKey);
    }

    public String pluralShareItemString() {
        return FlipboardManager.sharedInstance.getDynamicString(pluralShareItemStringKey);
    }

    public String pastTenseShareAlertTitle() {
        return FlipboardManager.sharedInstance.getDynamicString(pastTenseShareAlertTitleKey);
    }

    public String shareItemPlaceholderString() {
        return FlipboardManager.sharedInstance.getDynamicString(shareItemPlaceholderStringKey);
    }

    public String tocSignInText() {
        return FlipboardManager.sharedInstance.getDynamicString(tocSignInTextKey);
    }

    public String pluralShareTargetDisplayName() {
        return FlipboardManager.sharedInstance.getDynamicString(pluralShareTargetDisplayNameKey);
    }

    public String shareButtonTitle() {
        return FlipboardManager.sharedInstance.getDynamicString(shareButtonTitleKey);
    }

    public String singularGenericItemString() {
        return FlipboardManager.sharedInstance.getDynamicString(singularGenericItemStringKey);
    }

    public String pluralGenericItemString() {
        return FlipboardManager.sharedInstance.getDynamicString(pluralGenericItemStringKey);
    }

    /**
     * For example, hasSub true resolves callToActionLeadPromptSignIn, and false resolves
     * callToActionLeadPromptSignInNoSub; the other hasSub getters below follow the same pattern
     * with their own pair.
     */
    public String callToActionLeadPromptSignIn(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionLeadPromptSignIn : callToActionLeadPromptSignInNoSub);
    }

    public String callToActionLeadPromptSignInBoldSubstring(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionLeadPromptSignInBoldSubstring : callToActionLeadPromptSignInBoldSubstringNoSub);
    }

    public String callToActionLeadPromptUpgrade(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionLeadPromptUpgrade : callToActionLeadPromptUpgradeNoSub);
    }

    public String callToActionLeadPromptUpgradeBoldSubstring(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionLeadPromptUpgradeBoldSubstring : callToActionLeadPromptUpgradeBoldSubstringNoSub);
    }

    public String callToActionLeadPromptSubscribe(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionLeadPromptSubscribe : callToActionLeadPromptSubscribeNoSub);
    }

    public String callToActionLeadPromptSubscribeBoldSubstring(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionLeadPromptSubscribeBoldSubstring : callToActionLeadPromptSubscribeBoldSubstringNoSub);
    }

    public String callToActionButtonTitleForNonAuthenticated(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionButtonTitleForNonAuthenticated : callToActionButtonTitleForNonAuthenticatedNoSub);
    }

    public String callToActionButtonTitleForNonSubscriber(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionButtonTitleForNonSubscriber : callToActionButtonTitleForNonSubscriberNoSub);
    }

    public String callToActionButtonLinkForNonAuthenticated(boolean hasSub) {
        // Unlike the title getters, both link getters return the chosen field itself, so a null
        // field comes back as null.
        return hasSub ? callToActionButtonLinkForNonAuthenticated : callToActionButtonLinkForNonAuthenticatedNoSub;
    }

    public String callToActionButtonLinkForNonSubscriber(boolean hasSub) {
        return hasSub ? callToActionButtonLinkForNonSubscriber : callToActionButtonLinkForNonSubscriberNoSub;
    }

    public String callToActionSubscribePrompt() {
        // The only call-to-action prompt here with no hasSub variant, so it always resolves the
        // same field.
        return FlipboardManager.sharedInstance.getDynamicString(callToActionSubscribePrompt);
    }

    public String callToActionSubscribePromptForTabletNonAuthenticated(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionSubscribePromptForTabletNonAuthenticated : callToActionSubscribePromptForTabletNonAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForSmartphoneNonAuthenticated(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionSubscribePromptForSmartphoneNonAuthenticated : callToActionSubscribePromptForSmartphoneNonAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForTabletAuthenticated(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionSubscribePromptForTabletAuthenticated : callToActionSubscribePromptForTabletAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForSmartphoneAuthenticated(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionSubscribePromptForSmartphoneAuthenticated : callToActionSubscribePromptForSmartphoneAuthenticatedNoSub);
    }

    public String callToActionUpgradePromptForTablet(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionUpgradePromptForTablet : callToActionUpgradePromptForTabletNoSub);
    }

    public String callToActionUpgradePromptForSmartphone(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? callToActionUpgradePromptForSmartphone : callToActionUpgradePromptForSmartphoneNoSub);
    }

    public String stateNonAuthenticatedTabletHTML(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? stateNonAuthenticatedTabletHTML : stateNonAuthenticatedTabletNoSubHTML);
    }

    public String stateNonAuthenticatedSmartphoneHTML(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? stateNonAuthenticatedSmartphoneHTML : stateNonAuthenticatedSmartphoneNoSubHTML);
    }

    public String stateAuthenticatedNonSubscriberTabletHTML(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? stateAuthenticatedNonSubscriberTabletHTML : stateAuthenticatedNonSubscriberTabletNoSubHTML);
    }

    public String stateAuthenticatedNonSubscriberSmartphoneHTML(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? stateAuthenticatedNonSubscriberSmartphoneHTML : stateAuthenticatedNonSubscriberSmartphoneNoSubHTML);
    }

    public String stateAuthenticatedNonEntitledTabletHTML(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? stateAuthenticatedNonEntitledTabletHTML : stateAuthenticatedNonEntitledTabletNoSubHTML);
    }

    public String stateAuthenticatedNonEntitledSmartphoneHTML(boolean hasSub) {
        return FlipboardManager.sharedInstance.getDynamicString(hasSub ? stateAuthenticatedNonEntitledSmartphoneHTML : stateAuthenticatedNonEntitledSmartphoneNoSubHTML);
    }

    @Override
    public String getIcon() {
        // Returns the first non-null value in the chain, and null when all are null; for example,
        // with icon and icon128URL null and icon96URL set, icon96URL is returned even if smaller
        // sizes are also set.
        return icon != null ? icon :
                icon128URL != null ? icon128URL :
                        icon96URL != null ? icon96URL :
                                icon64URL != null ? icon64URL :
                                        icon48URL != null ? icon48URL :
                                                icon32URL != null ? icon32URL :
                                                        icon24URL != null ? icon24URL :
                                                                icon16URL != null ? icon16URL :
                                                                        null;
    }

    @Override
    public String getName() {
        // A title set on the drawer item, for example through setName, takes priority over any
        // service-provided name.
        if (this.title != null) {
            return this.title;
        }
        String name = displayName();
        // Falls back to formatting the raw id only when displayName() also yields null.
        return name != null ? name : StringUtil.formatName(id);
    }

    @Override
    public boolean isFolder() {
        // Overrides the base rule that derives this from getChildren(), so every service entry
        // counts as a folder whether or not it has children.
        return true;
    }

    public String getProfilePopOverUserNameFormat() {
        if (profilePopOverUserNameFormat != null) {
            // Swaps each "%@" placeholder for "%s", so the result works with Java's %s-style
            // formatting; for example, "%@ profile" becomes "%s profile".
            return profilePopOverUserNameFormat.replace("%@", "%s");
        } else {
            // With no configured format, the default simply prefixes the user name with "@",
            // giving "@name" for the name "name".
            return "@%s";
        }
    }

    public boolean supportsFollow() {
        // True exactly when a follow-alert title key is configured, whether or not that key
        // resolves to any text.
        return followAlertTitleKey != null;
    }

    public String getVerifiedImageURLOrDefault() {
        return verifiedImageURL != null ? verifiedImageURL : "http://cdn.example/serviceIcons/twitter-verified-small.png";
    }

    @Override
    public int getItemType() {
        return 5;
    }

    /**
     * Returns a shallow copy of this service, or null if cloning fails.
     */
    public ConfigService copy() {
        ConfigService copy = null;
        try {
            // The clone shares every reference field with the original, including
            // meteringPartnerLogo, so changing such an object through one instance also changes it
            // in the other.
            copy = (ConfigService) clone();
        } catch (CloneNotSupportedException ignore) {
        }
        return copy;
    }
}
