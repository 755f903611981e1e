/*
 * Maps a string key to the RegionItem for that region.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("serial")
public class Regions extends HashMap<String, RegionItem> implements Serializable {
}
