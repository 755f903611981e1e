/*
 * Holds a staff member's total billable minutes, spent minutes and cost, plus a per-organization
 * breakdown in the nested OrgStatistics list.
 */
package com.alvinix.one.mobile.model;

import java.util.List;

/**
 * Staff work statistics with per-organization breakdown.
 */
@SuppressWarnings("unused")
public class StaffWorkStatistics extends BaseModel {
    public int billableMinutes;
    public int spentMinutes;
    public double cost;
    public List<OrgStatistics> orgs;


    public StaffWorkStatistics() {
    }

    public StaffWorkStatistics(int billableMinutes, int spentMinutes, double cost, List<OrgStatistics> orgs) {
        this.billableMinutes = billableMinutes;
        this.spentMinutes = spentMinutes;
        this.cost = cost;
        this.orgs = orgs;
    }

    /**
     * Has only the implicit no-argument constructor, so entries are filled field by field. It
     * records billable minutes and cost per organization, but not spent minutes.
     */
    public static class OrgStatistics {
        public int orgId;
        public String name;
        public int billableMinutes;
        public double cost;
    }
}
