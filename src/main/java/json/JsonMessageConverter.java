/*
 * Converts between JSON and Java objects with one shared Jackson ObjectMapper. Reading turns a
 * Type, plus an optional context class, into a JavaType, then deserializes the input's body
 * stream. Any IOException from that step is rethrown as HttpMessageNotReadableException. Writing
 * picks the JsonEncoding that matches the charset of the output's content type, uses UTF-8 when
 * none matches, and serializes through a generator. The generator pretty-prints only when the
 * mapper has INDENT_OUTPUT enabled.
 */
package json;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

import http.HttpOutputMessage;
import http.MediaType;

import message.ConverterInput;
import message.InputStreamInputMessage;

import converter.AbstractHttpMessageConverter;
import converter.GenericMessageConverter;

public class JsonMessageConverter extends AbstractHttpMessageConverter<Object> implements GenericMessageConverter<Object> {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The mapper is public and mutable, so setting or reconfiguring it changes every later read
     * and write, including the indent check in writeInternal.
     */
    public ObjectMapper mapper = new ObjectMapper();


    public JsonMessageConverter() {
        // Both media types are handed to the superclass with UTF-8 as their charset.
        super(new MediaType("application", "json", UTF_8), new MediaType("application", "*+json", UTF_8));
    }


    @Override
    public boolean canRead(Type type, Class<?> contextClass, MediaType mediaType) {
        JavaType javaType = toJavaType(type, contextClass);
        // A read is allowed only if Jackson can build a deserializer for the resolved type and the
        // media type is also accepted.
        return this.mapper.canDeserialize(javaType) && canReadMediaType(mediaType);
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return this.mapper.canSerialize(clazz) && canWriteMediaType(mediaType);
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        // Delegates with no context class, so the mapper resolves the class on its own.
        return canRead(clazz, null, mediaType);
    }

    @Override
    public Object read(Type type, Class<?> contextClass, ConverterInput inputMessage) {
        JavaType javaType = toJavaType(type, contextClass);
        return readJson(javaType, inputMessage);
    }

    @Override
    public Object read(Class<?> clazz, ConverterInput input) {
        JavaType javaType = toJavaType(clazz, null);
        return readJson(javaType, input);
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // Always throws, so callers must decide support through canRead and canWrite.
        throw new UnsupportedOperationException();
    }

    public JavaType toJavaType(Type type, Class<?> contextClass) {
        // With a context class, Jackson resolves the type against it, so type variables that class
        // binds become concrete types.
        if (contextClass != null) {
            return this.mapper.getTypeFactory().constructType(type, contextClass);
        } else {
            return this.mapper.constructType(type);
        }
    }


    public final Object readJson(JavaType javaType, ConverterInput inputMessage) {
        try {
            // The input must be an InputStreamInputMessage; any other ConverterInput fails the
            // cast with a ClassCastException, which is not wrapped.
            return this.mapper.readValue(((InputStreamInputMessage) inputMessage).getBody(), javaType);
        } catch (IOException ex) {
            // Jackson's parse and mapping errors extend IOException, so they are wrapped here with
            // Jackson's message kept in the text.
            throw new HttpMessageNotReadableException("Could not read JSON: " + ex.getMessage(), ex);
        }
    }


    @Override
    public void writeInternal(Object object, HttpOutputMessage outputMessage) throws IOException {
        MediaType contentType = outputMessage.getHeaders().getContentType();
        JsonEncoding encoding = null;

        // Use the content type's charset when Jackson supports it, UTF-8 otherwise
        if (contentType != null && contentType.getCharset() != null) {
            Charset charset = contentType.getCharset();
            for (JsonEncoding e : JsonEncoding.values()) {
                // Matches on the Java charset name; for example, UTF-16BE maps to UTF16_BE, while
                // ISO-8859-1 matches nothing and leaves encoding null.
                if (charset.name().equals(e.getJavaName())) {
                    encoding = e;
                    break;
                }
            }
        }
        // Reached when there is no content type, the content type has no charset, or the charset
        // has no match.
        if (encoding == null) {
            encoding = JsonEncoding.UTF8;
        }
        JsonGenerator generator = this.mapper.getFactory().createGenerator(outputMessage.getBody(), encoding);
        // The generator is built outside the mapper's own writer, so the mapper's indent setting
        // has to be applied to it here.
        if (this.mapper.isEnabled(SerializationFeature.INDENT_OUTPUT)) {
            generator.useDefaultPrettyPrinter();
        }
        try {
            this.mapper.writeValue(generator, object);
        } catch (JsonProcessingException ex) {
            // Only JsonProcessingException is wrapped; other IOExceptions from the output stream
            // propagate through the declared throws.
            throw new HttpMessageNotWritableException(new StringBuilder("Could not write JSON: ").append(ex.getMessage()).toString(), ex);
        }
    }
}
