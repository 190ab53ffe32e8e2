/*
 * The only message type FLAdManager observers receive.
 */
package flipboard.service;

/**
 * Sent by an FLAdManager to its observers with the ad it received.
 */
public enum FLAdManager$Message {
    AD_RECEIVED
}
