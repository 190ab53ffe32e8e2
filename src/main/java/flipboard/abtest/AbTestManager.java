/*
 * Records A/B experiment membership and turns server-sent experiment settings into static flags
 * that are read elsewhere in the app. Client-assigned pairs are appended to the
 * experiments_from_client preference. Server data is saved as JSON under experiments_from_server
 * and replayed at startup through loadServerExperiments, so both server paths end in
 * applyServerExperiments. That method sets static fields on CoverHelper, HintManager and
 * FlipboardManager, rebuilds clientTestResults, and keeps the non-client pairs in
 * serverExperiments. getAllExperiments joins the three sources into one comma-separated list of
 * experiment_group pairs.
 */
package flipboard.abtest;

import android.content.SharedPreferences;
import android.text.TextUtils;

import flipboard.json.JsonMapper;
import flipboard.app.R;
import flipboard.gui.section.CoverHelper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.toolbox.Format;

/**
 *  Handler of all AbTest experiments
 */
public final class AbTestManager {

    /**
     * Set only by client test 112 in applyServerExperiments and read only through getPageSize.
     */
    private static boolean smallPages = false;
    /**
     * Set to true only by client test 133 with group 3. Nothing here sets it back to false, so
     * once set it stays on for the process.
     */
    public static boolean legacyFeedEnabled = false;
    /**
     * Comma-separated experiment_group pairs for the non-client tests of the last applied payload.
     * It stays null until a payload with at least one such test is applied.
     */
    private static String serverExperiments;
    /**
     * Holds pairs for the client tests that applyServerExperiments recognised and applied. Each
     * apply replaces it with a fresh builder.
     */
    private static StringBuilder clientTestResults = new StringBuilder();

    /**
     * Adds one experiment_group pair to the stored client list without duplicating it, and
     * rewrites the preference on every call. For example, with an empty preference, experiment 102
     * and group 2 store "102_2". A later call with 160 and 1 gives "102_2,160_1", and a repeat of
     * 102 and 2 leaves the value as it is.
     */
    public static void addClientExperiment(Object experiment, Object group) {
        String experimentNameGroup = Format.format("%s_%s", experiment, group);
        SharedPreferences prefs = FlipboardManager.sharedInstance.prefs;
        String valueFromPrefs = prefs.getString("experiments_from_client", null);
        if (valueFromPrefs == null || valueFromPrefs.length() == 0) {
            valueFromPrefs = experimentNameGroup;
        } else if (!("," + valueFromPrefs + ",").contains("," + experimentNameGroup + ",")) {
            // Whole pairs are compared, so "1_2" is not taken for part of "11_22".
            valueFromPrefs = Format.format("%s,%s", valueFromPrefs, experimentNameGroup);
        }
        prefs.edit().putString("experiments_from_client", valueFromPrefs).apply();
    }

    /**
     * Persists the payload before applying it, so loadServerExperiments can restore it on the next
     * start. A null payload is ignored, which leaves the earlier flags and the stored JSON
     * unchanged.
     */
    public static void saveServerExperiments(FLObject serverExperimentsData) {
        if (serverExperimentsData != null) {
            FlipboardManager.sharedInstance.prefs.edit().putString("experiments_from_server", JsonMapper.toJson(serverExperimentsData)).apply();
            applyServerExperiments(serverExperimentsData);
        }
    }

    /**
     * Reads the prefs passed in rather than the shared manager's, and does nothing if no payload
     * was ever saved.
     */
    public static void loadServerExperiments(SharedPreferences prefs) {
        String json = prefs.getString("experiments_from_server", null);
        if (json != null) {
            FLObject serverExperimentsData = JsonMapper.fromJson(json, FLObject.class);
            applyServerExperiments(serverExperimentsData);
        }
    }

    /**
     * For example, a client preference of "102_2", serverExperiments "170_1" and clientTestResults
     * "108_3" give "102_2,170_1,108_3". A comma is added only after existing text, so a missing
     * source leaves no stray separator, and with nothing recorded the result is an empty string.
     */
    public static String getAllExperiments() {
        StringBuilder allExperiments = new StringBuilder();
        SharedPreferences prefs = FlipboardManager.sharedInstance.prefs;
        String valueFromPrefs = prefs.getString("experiments_from_client", null);
        if (valueFromPrefs != null && valueFromPrefs.length() > 0) {
            allExperiments.append(valueFromPrefs);
        }

        if (serverExperiments != null) {
            if (allExperiments.length() != 0) {
                allExperiments.append(",");
            }
            allExperiments.append(serverExperiments);
        }
        if (clientTestResults != null && clientTestResults.length() > 0) {
            if (allExperiments.length() != 0) {
                allExperiments.append(",");
            }
            allExperiments.append(clientTestResults);
        }
        return allExperiments.toString();
    }

    /**
     * Synchronized on the class, so concurrent calls apply one payload at a time. Each key is a
     * test name whose object holds client_test, group and data. A client test with a known name
     * changes local flags and is recorded in clientTestResults, while an unknown client test is
     * skipped entirely. A non-client test is only recorded, except test 170, whose non-empty data
     * becomes CoverHelper.authorType.
     */
    private static synchronized void applyServerExperiments(FLObject serverExperiments) {
        StringBuilder allServerTestGroups = new StringBuilder();
        clientTestResults = new StringBuilder();
        StringBuilder singleExperimentsAndGroup;
        for (String testName : serverExperiments.keySet()) {
            FLObject testGroup = serverExperiments.getObject(testName);
            // A missing group becomes the empty string, so the group checks below simply match
            // nothing, or fall to a default branch.
            boolean client_test = testGroup.getBoolean("client_test", false);
            String group = testGroup.getString("group", "");
            String data = testGroup.getString("data");

            if (client_test) {
                boolean applied = true;
                switch (testName) {
                    case "156":
                        // Any group other than 1, 3, 4 or 5 leaves every CoverHelper field as it
                        // was.
                        if (group.equals("1") || group.equals("3")) {
                            CoverHelper.showBylines = false;
                        } else if (group.equals("4")) {
                            CoverHelper.showBylines = false;
                            CoverHelper.tagBorderRes = R.drawable.topic_tag_border_blue_selector;
                        } else if (group.equals("5")) {
                            CoverHelper.showBylines = true;
                            CoverHelper.accentColorRes = R.color.link_blue;
                        }
                        break;
                    case "108":
                        // Group 2, any unlisted group and a missing (empty) group all give a
                        // session cap of 1.
                        switch (group) {
                            case "1":
                            case "4":
                                HintManager.SESSION_CAP_DEFAULT = 0;
                                break;
                            case "3":
                                HintManager.SESSION_CAP_DEFAULT = 2;
                                break;
                            case "2":
                            default:
                                HintManager.SESSION_CAP_DEFAULT = 1;
                                break;
                        }
                        break;
                    case "78":
                        // This is assigned on every apply, so any group other than 2 sets the flag
                        // back to false.
                        HintManager.sDisabled = "2".equals(group);
                        break;
                    case "85":
                        // As with test 78, any group other than 2 sets this to false.
                        FlipboardManager.sharedInstance.isPhoneLayout = "2".equals(group);
                        break;
                    case "112": {
                        SharedPreferences.Editor editor = FlipboardManager.sharedInstance.prefs.edit();
                        // Groups 3 to 5 select page size 250 and groups 1, 2 and 6 select 300. Any
                        // other group keeps the previous choice.
                        switch (group) {
                            case "3":
                            case "4":
                            case "5":
                                smallPages = true;
                                break;
                            case "1":
                            case "2":
                            case "6":
                                smallPages = false;
                                break;
                        }
                        editor.apply();
                        break;
                    }
                    case "133":
                        if ("3".equals(group)) {
                            legacyFeedEnabled = true;
                        }
                        break;
                    default:
                        applied = false;
                        break;

                }
                // Only recognised tests are recorded, in key iteration order. For example, test
                // 156 with group 4 and then test 108 with group 3 give "156_4,108_3".
                if (applied) {
                    if (clientTestResults.length() != 0) {
                        clientTestResults.append(',');
                    }
                    clientTestResults.append(testName).append('_').append(group);
                }
            } else {
                // If the data is null or empty, the existing authorType is kept.
                if (testName.equals("170") && !TextUtils.isEmpty(data)) {
                    CoverHelper.authorType = data;
                }

                // Generate the experiments and group string.  Exception: Only append experimentAndGroup string if this is a non-client test
                singleExperimentsAndGroup = new StringBuilder();
                singleExperimentsAndGroup.append(testName).append("_").append(group);
                if (allServerTestGroups.length() != 0) {
                    allServerTestGroups.append(",");
                }
                allServerTestGroups.append(singleExperimentsAndGroup);
            }
        }

        // A payload with no non-client tests keeps the previous serverExperiments string instead
        // of clearing it.
        if (allServerTestGroups.length() > 0) {
            AbTestManager.serverExperiments = allServerTestGroups.toString();
        }
    }

    public static int getPageSize() {
        return smallPages ? 250 : 300;
    }

    /**
     * Returns "topic" only when authorType, which server test 170 may set, is exactly "author".
     * Any other value gives "author".
     */
    public static String getSectionStyle() {
        return CoverHelper.authorType.equals("author") ? "topic" : "author";
    }
}
