package flipboard.activities;

public abstract class FeedActivity extends FlipboardActivity {
}
