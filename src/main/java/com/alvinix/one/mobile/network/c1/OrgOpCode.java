package com.alvinix.one.mobile.network.c1;

/**
 * Organization operations; orgOp takes the staff id, not this enum, and always sends createUpdate.
 */
public enum OrgOpCode {
    get,
    createUpdate;
}
