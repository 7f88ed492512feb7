// Stand-in for opencsv 2's au.com.bytecode.opencsv.CSVReader: hands the parsing on to the served
// com.opencsv.CSVReader, reporting a malformed line as an IOException.
package au.com.bytecode.opencsv;

import com.opencsv.exceptions.CsvValidationException;

import java.io.IOException;
import java.io.Reader;

public class CSVReader extends com.opencsv.CSVReader {

    public CSVReader(Reader reader) {
        super(reader);
    }

    @Override
    public String[] readNext() throws IOException {
        try {
            return super.readNext();
        } catch (CsvValidationException e) {
            throw new IOException(e);
        }
    }
}
