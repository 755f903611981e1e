/*
 * A Jackson serializer that writes a whole FileItem as a single JSON string, taken from its
 * toRfc2397 method, rather than as an object of fields.
 */
package com.alvinix.one.mobile.helpers;

import com.alvinix.one.mobile.ui.model.FileItem;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class FileItemSerializer extends StdSerializer<FileItem> {
    /**
     * StdSerializer needs the handled type, which it reports as the type this serializer covers.
     */
    public FileItemSerializer() {
        super(FileItem.class);
    }

    @Override
    public void serialize(FileItem value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        jgen.writeString(value.toRfc2397());
    }
}
