/*
 * A Jackson ObjectMapper that keeps the default serializers but writes each FileItem through
 * FileItemSerializer, so FileItem values come out as strings.
 */
package com.alvinix.one.mobile.helpers;

import com.alvinix.one.mobile.ui.model.FileItem;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleSerializers;
import com.fasterxml.jackson.databind.ser.SerializerFactory;

public class ObjectMapperEx extends ObjectMapper {
    public ObjectMapperEx(){
        super();
        SimpleSerializers serializers = new SimpleSerializers();
        serializers.addSerializer(FileItem.class, new FileItemSerializer());
        // withAdditionalSerializers returns a new factory and leaves the current one unchanged, so
        // the result has to be set back on the mapper.
        SerializerFactory sf = getSerializerFactory().withAdditionalSerializers(serializers);
        setSerializerFactory(sf);
    }
}
