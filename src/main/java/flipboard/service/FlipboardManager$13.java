/*
 * Warns with the server's message only when success is false; a successful reply is not looked at
 * further.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;

import rx.functions.Action1;

/**
 * Logs a failed follow of the company account; the prompt's answer is kept either way.
 */
final class FlipboardManager$13 implements Action1<FlapObjectResult> {
    @Override
    public final void call(FlapObjectResult result) {
        if (!result.success) {
            FlipboardManager.serviceLog.warn("follow failed: %s", result.errormessage);
        }
    }
}
