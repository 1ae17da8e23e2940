package org.talend.transform.org.json;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Pretty-prints JSON text with a given indentation.
 */
public class JSONPrinter
{
    protected final DefaultPrettyPrinter _printer;

    /** indent: spaces per level. */
    public JSONPrinter(int indent)
    {
        DefaultIndenter indenter = new DefaultIndenter(" ".repeat(indent), "\n");
        _printer = new DefaultPrettyPrinter().withObjectIndenter(indenter).withArrayIndenter(indenter);
    }

    /** json laid out one member per line; text that is not JSON is given back as it is. */
    public String prettyPrint(String json)
    {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writer(_printer).writeValueAsString(mapper.readTree(json));
        }
        catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            return json;
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
