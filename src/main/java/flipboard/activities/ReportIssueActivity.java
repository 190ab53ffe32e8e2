/*
 * Builds a spinner of four issue kinds and a description field. The send button composes an e-mail
 * subject and HTML body, hands them to SocialHelper.sendEmailIntent and closes the screen. The
 * body also carries the "sid" and "extra_current_item" extras of the intent that started the
 * screen.
 */
package flipboard.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import flipboard.app.R;
import flipboard.util.SocialHelper;

/**
 * Internal bug report: the user picks the kind of issue, describes it, and the report is handed
 * to an e-mail app together with the device and app version.
 */
public class ReportIssueActivity extends FlipboardActivity {
    Spinner kindView;
    EditText descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_issue);
        setSupportActionBar(getToolbar());
        getToolbar().setTitle(R.string.internal_report_bug);
        // Each option pairs a readable label with a short value, and only the value goes into the
        // subject.
        ArrayAdapter<ReportIssueOption> options = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        options.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        options.add(new ReportIssueOption(this, "Content is wrong or missing", "content"));
        options.add(new ReportIssueOption(this, "Layout looks broken", "layout"));
        options.add(new ReportIssueOption(this, "App crashed or froze", "crash"));
        options.add(new ReportIssueOption(this, "Something else", "other"));
        kindView = (Spinner) findViewById(R.id.report_issue_kind);
        kindView.setAdapter(options);
        descriptionView = (EditText) findViewById(R.id.report_issue_description);
    }

    /** Click handler of the send button. */
    public void onSendClicked(View view) {
        String description = descriptionView.getText().toString().trim();
        // A description that is blank after trimming does nothing, and the screen stays open.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        ReportIssueOption kind = (ReportIssueOption) kindView.getSelectedItem();
        String version;
        // Any failure to read the app's own package info falls back to "unknown", so the report is
        // still sent.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "unknown";
        }
        // Only the first line goes into the subject, because split with limit 2 stops at the first
        // newline; kind "crash" with "Froze\nwhen flipping" gives "[Android crash] Froze".
        String subject = "[Android " + kind.value + "] " + description.split("\n", 2)[0];
        // The text is HTML-escaped before newlines become <br>, so the user's characters can't
        // form markup while the added breaks stay; a missing extra is concatenated as "null".
        String body = TextUtils.htmlEncode(description).replace("\n", "<br>")
                + "<br><br>App " + version + ", " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", user " + manager.currentUser.uid
                + ", section " + getIntent().getStringExtra("sid") + ", item " + getIntent().getStringExtra("extra_current_item");
        SocialHelper.sendEmailIntent(this, subject, body, null);
        finish();
    }

    @Override
    public final String getScreenName() {
        return "report_issue";
    }
}
