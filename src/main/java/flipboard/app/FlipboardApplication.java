package flipboard.app;

import android.app.Application;

public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;
}
