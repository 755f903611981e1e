package com.alvinix.one.mobile.network.firebase.data;

/**
 * eventType "message": a plain text message to the staff member.
 */
public class MessageUpdateNotification extends FirebaseNotification<MessageNotification> {
}
