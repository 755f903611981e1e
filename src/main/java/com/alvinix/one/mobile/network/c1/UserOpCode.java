/*
 * Operation codes that ServiceDeskApi.userOp takes to select a user action.
 */
package com.alvinix.one.mobile.network.c1;

public enum UserOpCode {
    getPage,
    createUpdate,
    register,
    delete;
}
