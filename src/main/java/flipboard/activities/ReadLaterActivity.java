/*
 * Shows ReadLaterAccountAdapter, which also takes the list clicks, and reacts to the results of
 * the screens those clicks start. Every successful result refreshes the rows and reports code 10,
 * except a sign-in that the caller asked to end the screen.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.service.User;

/**
 * Lists the read-later services: a signed-in one opens its sign-out screen, another one its sign-in.
 * With "finishOnSuccessfulLogin" a successful sign-in ends the screen with RESULT_OK. Any change
 * is returned as result code 10.
 */
public class ReadLaterActivity extends FlipboardActivity {
    User user;
    /** The service whose sign-in was started last. */
    String pendingServiceId;
    ReadLaterAccountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = manager.currentUser;
        setContentView(R.layout.readlater);
        setSupportActionBar(getToolbar());
        getToolbar().setTitle(R.string.read_later);
        adapter = new ReadLaterAccountAdapter(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed screen changes nothing: neither the result nor the rows are
        // touched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 1 succeeded and the pending service now has an account, so the sign-in worked;
        // only when the caller set the flag does the screen close with RESULT_OK.
        if (requestCode == 1 && pendingServiceId != null && user.getAccount(pendingServiceId) != null
                && getIntent().getBooleanExtra("finishOnSuccessfulLogin", false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Every other success, such as a sign-out or a sign-in without the flag, reports 10 and
        // redraws the rows so they show the new signed-in state.
        setResult(10);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final String getScreenName() {
        return "read_later";
    }
}
