/*
 * Fixes the service name to wechat in the constructor; the rest comes from
 * SsoCreateAccountRequest.
 */
package flipboard.service;

/**
 * Creates a flipboard account from a wechat sign-in token.
 */
final class WechatCreateAccountRequest extends SsoCreateAccountRequest {
    WechatCreateAccountRequest(Flap flap, User user) {
        super(flap, user);
        service = "wechat";
    }
}
