// Stand-in for opencsv 2's au.com.bytecode.opencsv.CSV builder: CSV.separator(c).charset(name).create()
// and write(file, proc), which writes through the served com.opencsv writer.
package au.com.bytecode.opencsv;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class CSV {

    private final char separator;
    private final String charset;

    private CSV(char separator, String charset) {
        this.separator = separator;
        this.charset = charset;
    }

    public static Builder separator(char separator) {
        return new Builder(separator);
    }

    public static final class Builder {
        private final char separator;
        private String charset = "UTF-8";

        private Builder(char separator) {
            this.separator = separator;
        }

        public Builder charset(String charset) {
            this.charset = charset;
            return this;
        }

        public CSV create() {
            return new CSV(separator, charset);
        }
    }

    public void write(String fileName, CSVWriteProc proc) throws IOException {
        try (CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(fileName), charset), separator)) {
            proc.process(writer);
        }
    }
}
