package com.alvinix.one.mobile.network.firebase.data;

import com.alvinix.one.mobile.model.Dictionary;

/**
 * eventType "dictUpdate": one dictionary changed on the server.
 */
public class DictionaryUpdateNotification extends FirebaseNotification<DictionaryUpdateNotification.Params> {

    public static class Params {
        public Dictionary dictionary;
    }
}
