package com.alvinix.one.mobile.network.c1;

/**
 * Organization operations; orgOp itself takes an int code, not this enum.
 */
public enum OrgOpCode {
    get,
    createUpdate;
}
