/*
 * Pairs a ticket's materials list with its thread list as returned in one response; either list is
 * null if it is absent or not passed.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;
import java.util.List;

/**
 * Ticket materials data model.
 */
@SuppressWarnings("unused")
public class TicketMaterialResponseData extends BaseModel implements Serializable {
    public List<TicketMaterial> materials;
    public List<Thread> thread;

    public TicketMaterialResponseData() {
    }

    public TicketMaterialResponseData(List<TicketMaterial> materials, List<Thread> thread) {
        this.materials = materials;
        this.thread = thread;
    }
}
