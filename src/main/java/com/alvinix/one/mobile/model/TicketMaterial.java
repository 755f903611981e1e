/*
 * Holds one material line on a ticket with its cost, and defines value equality on id, ticketId,
 * materialId and cost only. Name and the staffId flag never affect equals or hashCode. The copy
 * constructor duplicates all six fields, so a copy equals its source.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;

/**
 * Ticket material model
 */
@SuppressWarnings("unused")
public class TicketMaterial extends BaseModel implements Serializable {
    public int id;
    public int ticketId;
    public int materialId;
    public String name;
    public double cost;
    //By default instance is created by staff

    public boolean staffId = true;

    public TicketMaterial() {
    }

    public TicketMaterial(int id, int ticketId, int materialId, String name, double cost, boolean staffId) {
        this.id = id;
        this.ticketId = ticketId;
        this.materialId = materialId;
        this.name = name;
        this.cost = cost;
        this.staffId = staffId;
    }


    public TicketMaterial(TicketMaterial material) {
        // Delegates to the full constructor; material must be non-null, or the field reads throw
        // NullPointerException.
        this(material.id, material.ticketId, material.materialId, material.name, material.cost, material.staffId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TicketMaterial tm = (TicketMaterial) o;
        if (id != tm.id)
            return false;
        if (ticketId != tm.ticketId)
            return false;
        if (materialId != tm.materialId)
            return false;
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        return Double.compare(tm.cost, cost) == 0;
    }

    /**
     * Built from the same four fields as equals; doubleToLongBits agrees with Double.compare.
     */
    @Override
    public int hashCode() {
        long costBits = Double.doubleToLongBits(cost);
        int result = id;
        result = 31 * result + ticketId;
        result = 31 * result + materialId;
        result = 31 * result + (int) (costBits ^ (costBits >>> 32));
        return result;
    }
}
