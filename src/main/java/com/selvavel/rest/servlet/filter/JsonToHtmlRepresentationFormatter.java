/*
 * Builds an HTML page from a classpath template by copying its lines and replacing two marked
 * regions. The region between the parameter markers becomes a JavaScript assignment of the escaped
 * application key, and the region between the JSON markers becomes the JSON text. process reads
 * the template once, front to back, so the parameter region must come before the JSON region.
 */
package com.selvavel.rest.servlet.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringWriter;

import org.apache.commons.lang.StringEscapeUtils;

public class JsonToHtmlRepresentationFormatter {

    private static final String TEMPLATE = "html/jsonViewer.html";
    
    private static final String PARAMS_BEGIN_MARK = "PARAMETERS_BODY_START";
    private static final String PARAMS_END_MARK = "PARAMETERS_BODY_END";
    
    private static final String JSON_BEGIN_MARK = "JSON_BODY_START";
    private static final String JSON_END_MARK = "JSON_BODY_END";

    private final String jsonString;
    private final String applicationKey; 

    public JsonToHtmlRepresentationFormatter(String jsonString, String applicationKey) {
        this.jsonString = jsonString;
        this.applicationKey = applicationKey;
    }

    public String process() throws IOException {
        StringWriter output = new StringWriter();

        InputStream templateIS = JsonToHtmlRepresentationFormatter.class.getClassLoader().getResourceAsStream(TEMPLATE);
        LineNumberReader templateStream = new LineNumberReader(new InputStreamReader(templateIS));

        // Marker lines themselves are consumed and never copied; readLine drops line endings, and
        // every kept line is written back with '\n'.
        copyUntilBeginMark(templateStream, output, PARAMS_BEGIN_MARK);
        // escapeJavaScript escapes quotes and backslashes so the key cannot end the quoted string
        // literal.
        output.write("applicationKey=\"" + StringEscapeUtils.escapeJavaScript(applicationKey) + "\";\n");
        skipUntilEndMark(templateStream, PARAMS_END_MARK);

        copyUntilBeginMark(templateStream, output, JSON_BEGIN_MARK);
        output.write(escapeForScriptBlock(jsonString));
        output.write('\n');
        skipUntilEndMark(templateStream, JSON_END_MARK);

        copyUntilEOF(templateStream, output);
        templateStream.close();
        return output.toString();
    }

    /**
     * Stops at the first line that contains the mark anywhere; if the mark is absent, it consumes
     * the rest of the template, and later steps then find nothing left to copy.
     */
    private void copyUntilBeginMark(LineNumberReader templateStream, StringWriter output, String beginMark) throws IOException {
        String line;
        while((line = templateStream.readLine()) != null && !line.contains(beginMark)) {
            output.append(line).append('\n');
        }
    }

    /**
     * Replacing '<' keeps sequences such as "</script>" out of the inline script, so the JSON
     * cannot close the element it sits in.
     */
    private static String escapeForScriptBlock(String json) {
        // '<' can only appear inside JSON string literals, where \u003c denotes the same character
        return json == null ? null : json.replace("<", "\\u003c");
    }

    private void copyUntilEOF(LineNumberReader templateStream, StringWriter output) throws IOException {
        String line;
        while ((line = templateStream.readLine()) != null) {
            output.append(line).append('\n');
        }
    }
    
    /**
     * Lines up to and including the end mark are discarded, which drops the template's placeholder
     * content.
     */
    private void skipUntilEndMark(LineNumberReader templateStream, String endMark) throws IOException {
        String line;
        while ((line = templateStream.readLine()) != null && !line.contains(endMark)) {
        }
    }
}
