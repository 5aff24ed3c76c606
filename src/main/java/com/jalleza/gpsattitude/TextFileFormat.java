/*
 * Guesses the format of a text line from marker characters and maps a format to a file suffix.
 */
package com.jalleza.gpsattitude;

class TextFileFormat {
    enum FileFormat {UNKNOWN, XML, JSON, CSV, TEXT, NMEA};

    /**
     * The order of checks decides ties. A line with braces and commas is JSON, and "$GPGGA,..." is
     * NMEA even though it has commas. Null or a line with no markers gives TEXT, and UNKNOWN is
     * never returned.
     */
    static FileFormat getFileType(String line) {
        FileFormat type = FileFormat.TEXT;
        if (line != null) {
            if (line.contains("<") && line.contains("</") && line.contains(">")) {
                type = FileFormat.XML;
            } else if (line.contains("{") && line.contains("}")) {
                type = FileFormat.JSON;
            } else if (line.contains("$GP") || line.contains("$GN")) {
                type = FileFormat.NMEA;
            } else if (line.contains(",")) {
                type = FileFormat.CSV;
            }
        }
        return type;
    }

    /**
     * NMEA, TEXT, UNKNOWN and null all get ".txt".
     */
    static String getFileExtension(FileFormat fileType) {
        String suffix;
        if (fileType == FileFormat.XML) {
            suffix = ".xml";
        } else if (fileType == FileFormat.JSON) {
            suffix = ".json";
        } else if (fileType == FileFormat.CSV) {
            suffix = ".csv";
        } else {
            suffix = ".txt";
        }
        return suffix;
    }
}
