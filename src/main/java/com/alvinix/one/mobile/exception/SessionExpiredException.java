/*
 * An unchecked exception with no message or fields, so callers need not declare it.
 */
package com.alvinix.one.mobile.exception;

public class SessionExpiredException extends RuntimeException {
}
