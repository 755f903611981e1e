/*
 * A Jackson serializer that writes a Boolean as a JSON number instead of a JSON boolean.
 */
package com.alvinix.one.mobile.helpers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class BooleanSerializer extends JsonSerializer<Boolean> {
    @Override
    public void serialize(Boolean value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        // true becomes 1 and false becomes 0, and BooleanDeserializer reads that 1 back as true.
        jgen.writeNumber(value ? 1 : 0);
    }
}
