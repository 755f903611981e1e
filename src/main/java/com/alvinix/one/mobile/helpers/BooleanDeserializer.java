/*
 * A Jackson deserializer that turns the current token's text into a Boolean.
 */
package com.alvinix.one.mobile.helpers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class BooleanDeserializer extends JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonParser jp, DeserializationContext ctx) throws IOException, JsonProcessingException {
        String boolText = jp.getText().trim();
        // After trimming, only the exact text true or 1 gives true. Anything else, such as TRUE,
        // yes or 0, gives false rather than an error.
        return "true".equals(boolText) || "1".equals(boolText);
    }
}
