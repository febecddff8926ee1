package com.selvavel.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.svenson.AbstractDynamicProperties;
import org.svenson.JSON;
import org.svenson.JSONParser;
import org.svenson.JSONProperty;
import org.svenson.converter.DefaultTypeConverterRepository;
import org.svenson.converter.TypeConverter;

/**
 * Base of the JSON beans: properties without a getter are kept as dynamic properties and written
 * back with the others.
 */
public class JSONBase extends AbstractDynamicProperties {

    private static final DefaultTypeConverterRepository CONVERTERS = new ConverterRepository();

    private static final JSONParser JSON_PARSER = new JSONParser();

    private static final JSON JSON_WRITER = new JSON();

    static {
        JSON_PARSER.setTypeConverterRepository(CONVERTERS);
        JSON_WRITER.setTypeConverterRepository(CONVERTERS);
    }

    public JSONBase() {
    }

    /**
     * The parser shared by the readers of request bodies. A JSON object is read into a Map.
     */
    @JSONProperty(ignore = true)
    public static JSONParser getJSONParser() {
        return JSON_PARSER;
    }

    /**
     * The writer that matches the parser: both apply the converters named by @JSONConverter.
     */
    @JSONProperty(ignore = true)
    public static JSON getJSON() {
        return JSON_WRITER;
    }

    /**
     * Creates each converter that a @JSONConverter names on its first use.
     */
    private static class ConverterRepository extends DefaultTypeConverterRepository {

        @Override
        public synchronized <T extends TypeConverter> T getConverterByType(Class<T> type) {
            T converter = super.getConverterByType(type);
            if (converter == null) {
                try {
                    converter = type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create converter " + type.getName(), e);
                }
                addTypeConverter(converter);
            }
            return converter;
        }
    }

    /**
     * Converts a JSONBase bean to the map of its dynamic properties and back. A value that the
     * parser already read into the bean is kept as it is.
     */
    public static class Converter<T extends JSONBase> implements TypeConverter {

        private final Supplier<T> factory;

        protected Converter(Supplier<T> factory) {
            this.factory = factory;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object fromJSON(Object in) {
            if (!(in instanceof Map)) {
                return in;
            }
            T bean = factory.get();
            ((Map<String, Object>) in).forEach(bean::setProperty);
            return bean;
        }

        @Override
        public Object toJSON(Object in) {
            if (in == null) {
                return null;
            }
            JSONBase bean = (JSONBase) in;
            Map<String, Object> json = new LinkedHashMap<>();
            for (String name : bean.propertyNames()) {
                json.put(name, bean.getProperty(name));
            }
            return json;
        }
    }
}
