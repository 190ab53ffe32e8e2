// Stand-in for the RenderScript support library's RenderScript context (android.support.v8.renderscript,
// not served here): it only carries the context; the work runs on the CPU in ScriptIntrinsicBlur.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    final Context context;

    private RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }

    // Nothing native is held here, so there is nothing to release.
    public void destroy() {
    }
}
