/*
 * A Jackson deserializer that reads a Unix timestamp from the token's text and turns it into a
 * Date through Utils.unix2JavaTimestamp.
 */
package com.alvinix.one.mobile.helpers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

public class UnixTimestampDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctx) throws IOException, JsonProcessingException {
        String num = jp.getText().trim();
        // Long.valueOf accepts only whole numbers, so text such as 1.5 throws
        // NumberFormatException here instead of producing a Date.
        return new Date(Utils.unix2JavaTimestamp(Long.valueOf(num)));
    }
}
