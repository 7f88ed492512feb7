// Stand-in for opencsv 2's au.com.bytecode.opencsv.CSVWriteProc: writes rows through the writer CSV.write opened.
package au.com.bytecode.opencsv;

public interface CSVWriteProc {

    void process(CSVWriter out);
}
