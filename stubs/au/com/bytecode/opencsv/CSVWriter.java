// Stand-in for opencsv 2's au.com.bytecode.opencsv.CSVWriter (varargs writeNext): hands the work on to
// the served com.opencsv.CSVWriter.
package au.com.bytecode.opencsv;

import java.io.Writer;

public class CSVWriter extends com.opencsv.CSVWriter {

    public CSVWriter(Writer writer) {
        this(writer, DEFAULT_SEPARATOR);
    }

    CSVWriter(Writer writer, char separator) {
        super(writer, separator, DEFAULT_QUOTE_CHARACTER, DEFAULT_ESCAPE_CHARACTER, DEFAULT_LINE_END);
    }

    @Override
    public void writeNext(String... nextLine) {
        super.writeNext(nextLine);
    }
}
