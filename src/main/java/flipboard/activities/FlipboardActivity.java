package flipboard.activities;

import android.support.v7.app.AppCompatActivity;

public class FlipboardActivity extends AppCompatActivity {
}
