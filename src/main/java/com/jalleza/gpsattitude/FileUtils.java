/*
 * Static file-system helpers built on java.io.File: extension handling, existence checks,
 * directory creation and recursive removal, whole-file reads and overwriting writes of text, bytes
 * and 16-bit values, and filtered, sorted directory listings. Most methods take a directory and a
 * file name, join them with new File(dir, name), and report failure as null or false rather than
 * throwing. Age-based cleanup reads an eight-digit yyyyMMdd stamp from each file name, not the
 * file's own timestamp. Cleanup and scans pass their criteria to anonymous FileFilter objects
 * through static fields, which are set right before the listFiles call that runs the filter.
 */
package com.jalleza.gpsattitude;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FileUtils {

    /**
     * Filter criteria read by the anonymous FileFilters below; each is assigned just before the
     * listFiles call that consults it.
     */
    private static String scanPrefix;
    private static String[] scanExt;
    private static int maxDaysOld;

    /**
     * Replaces everything after the last dot with newExt. A leading dot in newExt replaces the
     * existing dot, so "track.txt" with ".csv" or with "csv" both give "track.csv". A name without
     * a dot is returned unchanged.
     */
    static String changeFileExtension ( String filename, String newExt ) {

        if ( filename == null ) return null;
        StringBuffer buf = new StringBuffer ( filename );

        if ( newExt != null ) {
           int s;
            // Scans from the end, so only the last dot counts: "a.b.c" with "d" gives "a.b.d".
            for ( s=filename.length()-1; s >= 0 && buf.charAt(s) != '.'; s-- ) ;
            if (s >= 0 && buf.charAt(s) == '.') {
                buf.setLength ( s+1 );
                if ( newExt.charAt(0) == '.' ) buf.deleteCharAt ( s );
                buf.append ( newExt );
            }
        }
        return buf.toString();
    }



    static String getFileExtension ( String filename ) {

        if ( filename == null ) return null;
        int s;
        for ( s = filename.length() - 1; s >= 0 && filename.charAt (s) != '.'; s-- ) ;
        // Text after the last dot: "track.tar.gz" gives "gz", a trailing dot gives "", and no dot
        // gives null.
        return (s < 0 || filename.charAt(s) != '.') ? null : filename.substring(s+1);
    }



    static String getParentDir (String path ) {

        if ( path != null ) {
            try {
                // Gives null when the path has no parent part, such as a bare file name.
                return (new File ( path )).getParent();
            } catch (Exception e) { }
        }
        return null;
    }



    static boolean fileIsOlderThan ( String fileName, int maxDaysOld, boolean utc ) {

        if ( fileName != null & maxDaysOld >= 0 ) {
            String fileExt = getFileExtension ( fileName );
            // With an extension, this is the index of the dot before it; without one, the end of
            // the name.
            int extIndex = ( fileExt == null ) ?
                fileName.length() : fileName.lastIndexOf ( fileExt ) - 1;
            if ( extIndex != -1 ) {
                // the yyyyMMdd date stamp starts 14 characters before the extension
                int index = extIndex - 14;
                if ( index >= 0 ) {
                    // The eight date characters are followed by six more characters before the
                    // dot, so a name needs at least fourteen characters ahead of its extension.
                    String dateStr = fileName.substring(index, index + 8);
                    SimpleDateFormat format = new SimpleDateFormat();
                    format.applyPattern("yyyyMMdd");
                    if ( utc ) format.setTimeZone ( TimeZone.getTimeZone ( "gmt" ) );
                    // The ParsePosition form returns null rather than throwing when the digits
                    // don't parse; the result is midnight of that day, in GMT when utc is set,
                    // otherwise in the default zone.
                    Date date = format.parse(dateStr, new ParsePosition(0));
                    if ( date != null ) {
                        // Older means the stamp's midnight falls before now minus maxDaysOld whole
                        // days; with maxDaysOld 2, a stamp from three days back is older, and one
                        // from today is not.
                        Date earliestTime = new Date ( System.currentTimeMillis() -
                            TimeUnit.DAYS.toMillis(maxDaysOld) );
                        return ( date.compareTo(earliestTime) < 0 );
                    }
                }
            }
        }
        return false;
    }



    static void removeFilesOlderThan (String directory, int maxDaysOld, boolean utc ) {

        // Zero or negative ages delete nothing, so a zero age can't clear every stamped file.
        if (maxDaysOld > 0 && directory != null) {
            File folder = new File(directory);
            FileFilter fileFilter = new FileFilter() {
                public boolean accept(File file) {
                    if (file.isFile()) {
                        // The filter reads the static field, not this method's parameter, which is
                        // why the field is assigned before listFiles is called.
                        return fileIsOlderThan(file.getAbsolutePath(), FileUtils.maxDaysOld, utc);
                    }
                    return false;
                }
            };
            FileUtils.maxDaysOld = maxDaysOld;
            File files[] = folder.listFiles(fileFilter);

            if (files != null && files.length > 0) {
                for (int f = 0; f < files.length; f++) {
                    if (files[f].exists()) {
                        // Files without a parsable stamp were rejected by the filter and are kept;
                        // the result of delete is ignored.
                        files[f].delete();
                    }
                }
            }
        }
    }



    static boolean dirExists ( String dirName ) {

        if ( dirName != null ) {
            try {
                return (new File ( dirName ) ).exists();
            } catch ( Exception e ) {}
        }
        return false;
    }



    static boolean createDir ( String dirName ) {

        if ( dirName != null ) {
            try {
                File dir = new File ( dirName );
                // True whenever something already exists at the path, or when mkdirs creates it
                // along with any missing parents.
                return dir.exists() || dir.mkdirs();
            } catch ( Exception e ) {  }
        }
        return false;
    }


    private static boolean deleteDir(File dir) {

        // Depth-first: children are removed before their parent, and the first failure stops the
        // walk, leaving the rest in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // A plain file reaches here directly and is simply deleted.
        return dir.delete();
    }


    static boolean deleteDir ( String dirName ) {

        if ( dirName != null ) {
            try {
                File dir = new File ( dirName );
                // A plain file or missing path gives false and is left untouched.
                if ( dir.isDirectory() ) {
                    return deleteDir(dir);
                }
            } catch ( Exception e) {  }
        }
        return false;
    }



    static String getPath ( String dirName, String filename ) {

        if ( dirName != null && filename != null ) {
            try {
                File file = new File ( dirName, filename );
                return file.getAbsolutePath();
            } catch (Exception e) {}
        }
        return null;
    }



    static boolean fileExists ( String directory, String filename ) {

        if ( directory != null && filename != null ) {
           try {
               File file = new File ( directory, filename );
               return file.exists();
           } catch ( Exception e ) {}
        }
        return false;
    }





    static String readFromFile ( String directory, String filename ) {

        String output = null;
        if ( directory != null && filename != null ) {
            try {
                File file = new File ( directory, filename );
                if ( file.exists() ) {
                    try (FileReader fileReader = new FileReader(file)) {
                        // The buffer is sized from the length in bytes; a single read may return
                        // fewer chars, and only the chars actually read are kept.
                        char[] in = new char[(int) file.length()];
                        int charsRead = fileReader.read(in);
                        output = new String(in, 0, charsRead);
                    }
                }
            } catch ( Exception e ) { output = null; }
        }
        return output;
    }



    static boolean writeToFile ( String directory, String filename, String fileData ) {

        if ( directory != null && filename != null && fileData != null ) {
           try {
               File file = new File ( directory, filename );
               // Any existing file is replaced, not appended to.
               if ( file.exists() ) file.delete();
               file.createNewFile();
               // Readable by every user, not only the owner, and set before the data is written.
               file.setReadable(true, /* owner only */false );
               try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file, /* append */false))) {
                   out.write( fileData );
               }
               return true;
           } catch ( Exception e ) {}
        }
        return false;
    }



    /**
     * Returns null for a missing or empty file, or when it can't be read whole. Sizing happens
     * first, then readFully fills the whole buffer rather than stopping at a single short read.
     */
    static byte[] readByteArrayFromFile ( String pathName ) {

        byte[] output = null;
        if ( pathName != null ) {
            try {
                File file = new File ( pathName );
                if ( file.exists() ) {
                    // The length is cast to int, and an empty file yields null rather than an
                    // empty array.
                    int length = (int) file.length();
                    if ( length > 0 ) output = new byte [ length ];
                    else output = null;
                } else output = null;
            } catch ( Exception e ) { output = null; }
            // Sizing and reading are separate steps; if the file is shorter than the size taken,
            // readFully throws and the result becomes null.
            if ( output != null ) {
                try {
                    BufferedInputStream bufferedInputStream =
                            new BufferedInputStream(new FileInputStream(pathName));
                    DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
                    dataInputStream.readFully(output);
                    dataInputStream.close();
                    bufferedInputStream.close();
                } catch (Exception e) { output = null; }
            }
        }
        return output;
    }



    /**
     * Same two-step read as the single-path form, with the path built from directory and filename.
     */
    static byte[] readByteArrayFromFile ( String directory, String filename ) {

        byte[] output = null;
        if ( directory != null && filename != null ) {
            try {
                File file = new File ( directory, filename );
                if ( file.exists() ) {
                    int length = (int) file.length();
                    if ( length > 0 ) output = new byte [ length ];
                    else output = null;
                } else output = null;
            } catch ( Exception e ) { output = null; }
            if ( output != null ) {
                try {
                    BufferedInputStream bufferedInputStream =
                            new BufferedInputStream(new FileInputStream(new File(directory, filename)));
                    DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
                    dataInputStream.readFully(output);
                    dataInputStream.close();
                    bufferedInputStream.close();
                } catch (Exception e) { output = null; }
            }
        }
        return output;
    }



    static short[] readShortArrayFromFile ( String directory, String filename ) {

        byte[] byteArray = readByteArrayFromFile ( directory, filename );
        short[] newShortArray = null;
        if ( byteArray != null ) {
            // An odd trailing byte is dropped: five bytes give two values.
            int length = byteArray.length/2;
            newShortArray = new short [ length ];
            // little-endian 16-bit values
            for ( int b=0, s=0; s < length; s++ ) {
                // Low byte first; the signed high byte is shifted and the cast keeps 16 bits, so
                // bytes 0x34, 0x12 give 0x1234 and 0xFF, 0xFF give -1.
                newShortArray [ s ] = (short) ((byteArray[b] & 0xFF) + (byteArray[b+1] << 8));
                b += 2;
            }
        }
        return newShortArray;
    }



    /**
     * Writes byteArray and then, if non-null, extra into one freshly created file, readable by
     * every user.
     */
    static boolean writeToFile ( String directory, String filename, byte[] byteArray, byte[] extra ) {

        if ( directory != null && filename != null && byteArray != null ) {
            try {
                File file = new File ( directory, filename );
                if ( file.exists() ) file.delete();
                file.createNewFile();
                file.setReadable(true, /* owner only */false );
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write ( byteArray );
                    if ( extra != null ) out.write ( extra );
                }
                return true;
            } catch ( Exception e ) {}
        }
        return false;
    }



    /**
     * The result reports only that no exception was thrown; the boolean from delete is not
     * consulted.
     */
    static boolean deleteFileInDir ( String directory, String filename ) {

        boolean retVal = false;
        if ( directory != null ) {
            try {
                (new File ( directory, filename ) ).delete();
                retVal = true;
            } catch ( Exception e ) { }
        }
        return retVal;
    }



    static boolean deleteFile ( String pathName ) {

        boolean retVal = false;
        if ( pathName != null ) {
            try {
                (new File ( pathName ) ).delete();
                retVal = true;
            } catch ( Exception e ) { }
        }
        return retVal;
    }



    static boolean moveFileToDir ( String filePath, String pathToDir ) {

        boolean retVal = false;

        if ( filePath != null && pathToDir != null ) {
            try {
                File file = new File ( filePath );
                // The file keeps its name in the target directory; the result of renameTo is not
                // checked, so true means only that no exception occurred.
                file.renameTo ( new File ( pathToDir, file.getName() ) );
                retVal = true;
            } catch ( Exception e ) {
            }
        }
        return retVal;
    }



    /**
     * Synchronized because the filter reads the static scanExt set here; the class lock keeps
     * another scan from replacing it mid-listing.
     */
    static synchronized String[] scanFilesInDir ( String dirName, final String[] fileExtensions ) {

        String[] filenames = null;

        if ( dirName != null ) {
            FileUtils.scanExt = fileExtensions;

            File dir = new File ( dirName );
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    boolean accept = false;
                    if ( file.isFile() ) {
                        // A null extension list accepts every plain file.
                        if ( scanExt == null ) accept = true;
                        else {
                            String fileExtension = getFileExtension(file.getName());
                            if (fileExtension != null) {
                                boolean continueSearch = true;
                                for (int e = 0; e < scanExt.length && continueSearch; e++) {
                                    // Extensions are compared exactly, without the dot and
                                    // case-sensitively: "txt" matches "a.txt" but not "a.TXT".
                                    continueSearch = fileExtension.compareTo(scanExt[e]) != 0;
                                }
                                accept = !continueSearch;
                            }
                        }
                    }
                    return accept;
                }
            };
            File[] files = dir.listFiles(fileFilter);
            if ( files != null && files.length > 0 ) {
                // Sorted by File's natural order, then reduced to bare names; an unreadable
                // directory or no match gives null, never an empty array.
                Arrays.sort(files);
                filenames = new String [ files.length ];
                for ( int f=0; f < files.length; f++ ) {
                    filenames[f] = files[f].getName();
                }
            }
        }
        return filenames;
    }



    /**
     * Returns bare names of files, or of directories when dirs is set, that start with prefix; a
     * null prefix matches every entry of the chosen kind.
     */
    static synchronized String[] scanDirWithPrefix ( String dirName, final String prefix, final boolean dirs ) {
        String[] pathNames = null;
        if ( dirName != null ) {
            FileUtils.scanPrefix = prefix;
            File dir = new File ( dirName );
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // && binds tighter than ||, so the test picks files when dirs is false and
                    // directories when it is true, then applies the prefix.
                    return (file.isFile() && !dirs || file.isDirectory() && dirs ) ?
                        scanPrefix == null || file.getName().startsWith(scanPrefix) : false;
                }
            };
            File[] files = dir.listFiles(fileFilter);
            if ( files != null && files.length > 0 ) {
                Arrays.sort(files);
                pathNames = new String [files.length];
                for ( int f=0; f < files.length; f++ ) {
                    pathNames[f] = files[f].getName();
                }
            }
        }
        return pathNames;
    }
}
