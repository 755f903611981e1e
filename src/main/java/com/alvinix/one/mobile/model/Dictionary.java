/*
 * Names the dictionary kinds, each tagged with an integer code that getValue returns; the code
 * equals the constant's position.
 */
package com.alvinix.one.mobile.model;

public enum Dictionary {
    departments(0),
    topics(1),
    slas(2),
    assets(3),
    categories(4),
    priorities(5),
    cannedResponses(6),
    coreConfig(7),
    timeZones(8),
    materials(9);

    private int value;

    Dictionary(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
