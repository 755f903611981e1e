/*
 * Carries a revenue report: a month value, an organization count and the list of per-organization
 * entries. Unknown JSON properties are skipped during deserialization.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Models revenue report
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class RevenueReport implements Serializable {
    public int fullMonth;
    public int totalOrgs;
    public List<ReportOrganization> orgs;

    public RevenueReport() {
    }

    public RevenueReport(int fullMonth, int totalOrgs, List<ReportOrganization> orgs) {
        this.fullMonth = fullMonth;
        this.totalOrgs = totalOrgs;
        this.orgs = orgs;
    }
}
