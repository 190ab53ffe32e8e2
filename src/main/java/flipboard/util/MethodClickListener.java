/*
 * Click listener that FlipboardLayoutFactory creates for an android:onClick name. On each click it
 * calls that method on the clicked view's Context.
 */
package flipboard.util;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;

final class MethodClickListener implements View.OnClickListener {

    final FlipboardLayoutFactory outer;
    final String methodName;

    MethodClickListener(FlipboardLayoutFactory outer, String methodName) {
        this.outer = outer;
        this.methodName = methodName;
    }

    @Override
    public final void onClick(View view) {
        try {
            Context context = view.getContext();
            // getMethod finds only public methods taking one View, inherited ones included; a
            // missing method or a throwing call is logged as a warning and otherwise ignored.
            Method approvedMethod = context.getClass().getMethod(methodName, View.class);
            approvedMethod.invoke(context, view);
        } catch (Exception e) {
            Log.mainLog.warn("%-e", e);
        }
    }

}
