package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource ad SDK: the error type that banner listeners receive.
 */
public class IronSourceError {
}
