/*
 * Bundles lookup lists such as departments, topics, SLAs, priorities, canned responses, time
 * zones, materials and service types, plus a string map of core settings, into one object.
 */
package com.alvinix.one.mobile.model;

import java.util.HashMap;
import java.util.List;

public class Dictionaries extends BaseModel {
    public List<Department> departments;
    public List<HelpTopic> topics;
    public List<Sla> slas;
    public List<Asset> assets;
    public List<Category> categories;
    public List<Priority> priorities;
    public List<CannedResponse> cannedResponses;
    /**
     * Plain key-to-value settings; HashMap.get returns null for a key that is not present.
     */
    public HashMap<String, String> coreConfig;
    public List<TimeZone> timezones;
    public List<Material> materials;
    public List<ServiceType> serviceTypes;

    /**
     * Leaves every field null, so readers must check each list before they use it.
     */
    public Dictionaries() {

    }

    /**
     * Stores each argument by reference, so later changes to a list that was passed in also show
     * up here.
     */
    public Dictionaries(List<Department> departments,
                        List<HelpTopic> topics,
                        List<Sla> slas,
                        List<Asset> assets,
                        List<Category> categories,
                        List<Priority> priorities,
                        List<CannedResponse> cannedResponses,
                        HashMap<String, String> coreConfig,
                        List<TimeZone> timezones,
                        List<Material> materials,
                        List<ServiceType> serviceTypes) {
        this.departments = departments;
        this.topics = topics;
        this.slas = slas;
        this.assets = assets;
        this.categories = categories;
        this.priorities = priorities;
        this.cannedResponses = cannedResponses;
        this.coreConfig = coreConfig;
        this.timezones = timezones;
        this.materials = materials;
        this.serviceTypes = serviceTypes;
    }
}
