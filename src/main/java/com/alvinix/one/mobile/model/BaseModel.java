package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the data models.
 */
public class BaseModel implements Serializable {

    /**
     * The public fields (inherited ones too) as a map for Utils.setData. Keys are the JSON names
     * (a @JsonProperty name wins over the field name, e.g. "priorityId"), so they match the keys
     * Utils.getData sends back; values keep their Java types (Date, enums, lists). Fields marked
     * @JsonIgnore are left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(JsonIgnore.class)) {
                continue;
            }
            JsonProperty property = field.getAnnotation(JsonProperty.class);
            String name = property != null && !property.value().isEmpty() ? property.value() : field.getName();
            try {
                map.put(name, field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
