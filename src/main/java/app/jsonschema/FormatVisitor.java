/*
 * Callback interface taking one Jackson JsonFormatTypes value per call.
 */
package app.jsonschema;

import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonFormatTypes;

public interface FormatVisitor {
    void visitFormat(JsonFormatTypes jsonFormatTypes);
}
