/*
 * Operation codes that ServiceDeskApi.configOp takes to get or save.
 */
package com.alvinix.one.mobile.network.c1;

public enum ConfigOpCode {
    get,
    save;
}
