/*
 * A Jackson serializer that writes a Date as a Unix timestamp number using
 * Utils.java2UnixTimestamp. It pairs with UnixTimestampDeserializer.
 */
package com.alvinix.one.mobile.helpers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Date;

public class UnixTimestampSerializer extends JsonSerializer<Date> {
    @Override
    public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        // Writes a JSON number, and the deserializer reads it back from the token text.
        jgen.writeNumber(Utils.java2UnixTimestamp(value.getTime()));
    }
}
