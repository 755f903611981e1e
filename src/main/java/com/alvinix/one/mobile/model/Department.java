/*
 * Holds a department with its staff list and manager id; the base class handles equality, hashing
 * and display through deptId and name.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class Department extends DictionaryEntryModel {

    public int deptId;
    public String name;
    public boolean published;
    public int slaId;
    /**
     * Stays null unless it is set, since no empty list is created here.
     */
    public List<Staff> staff;
    public int managerId;

    public Department() {
    }

    public Department(int deptId, String name, boolean published, int slaId, List<Staff> staff, int managerId) {
        this.deptId = deptId;
        this.name = name;
        this.published = published;
        this.slaId = slaId;
        this.staff = staff;
        this.managerId = managerId;
    }

    @JsonIgnore
    @Override
    public int getEntryId() {
        return deptId;
    }

    @JsonIgnore
    @Override
    public String getEntryName() {
        return name;
    }
}
