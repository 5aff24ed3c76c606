/*
 * Static helpers for hex and byte conversion, trimming a buffer's tail, counting lines, checking
 * IPv4 and IPv6 literals, and pulling the host and port out of a URL. The converters build on each
 * other: stringToBytes reads pairs through hex2Byte, which tests each character with isHex, and
 * bytesToString formats each byte through byteToHex. The URL helpers handle a bracketed host first
 * and otherwise search after "://". No state is shared. On null input most helpers return null,
 * zero, false or the default port, but trimLastChars throws.
 */
package com.jalleza.gpsattitude;

import java.nio.charset.Charset;

public class StringUtils {
    /**
     * Digits are accepted through Character.isDigit, which allows any Unicode decimal digit.
     * Letters a to f are accepted in either case because the character is lowercased first.
     */
    static boolean isHex(char hexChar) {
        boolean isHex = Character.isDigit(hexChar);
        if (!isHex) {
            switch (Character.toLowerCase(hexChar)) {
                case 'a': case 'b': case 'c':
                case 'd': case 'e': case 'f':
                    isHex = true;
                    break;
            }
        }
        return isHex;
    }

    /**
     * A non-hex character gives 0, the same as '0', so a caller that needs to tell them apart must
     * call isHex first.
     */
    static int hex2Int(char hexChar) {
        int retval = 0;
        if (isHex(hexChar)) {
            retval = Character.digit(hexChar, 16);
        }
        return retval;
    }

    /**
     * Reads the characters at index and index+1, with the high nibble first. "3F" at 0 gives 0x3F.
     * If the first character is the last one in the string it gives its own nibble, so "A" gives
     * 10. It returns 0 when index is past the end, when either character is not hex, or when
     * hexString is null.
     */
    static byte hex2Byte(String hexString, int index) {
        byte byteValue = 0;
        if (hexString != null && index < hexString.length()) {
            char hexChar1 = hexString.charAt(index);
            if (isHex(hexChar1)) {
                byte intValue1 = (byte) Character.digit(hexChar1, 16);
                index++;
                if (index < hexString.length()) {
                    char hexChar2 = hexString.charAt(index);
                    if (isHex(hexChar2)) {
                        byte intValue2 = (byte) Character.digit(hexChar2, 16);
                        // The sum is an int before the cast. "FF" gives 15<<4 + 15 = 255, which
                        // casts to the byte -1.
                        byteValue = (byte) ((intValue1 << 4) + intValue2);
                    }
                } else {  // single char?
                    byteValue = intValue1;
                }
            }
        }
        return byteValue;
    }

    /**
     * Gives two lowercase digits, high nibble first. Masking after the shift drops the
     * sign-extension bits, so the byte -1 gives "ff" and 10 gives "0a".
     */
    static String byteToHex(byte byteValue) {
        char[] hexOut = new char[2];
        hexOut[0] = Character.forDigit((byteValue >> 4) & 0x0F, 16);
        hexOut[1] = Character.forDigit(byteValue & 0x0F, 16);
        return new String(hexOut);
    }

    // Removes trimString from the end of the buffer if the buffer ends with it
    static boolean trimLastChars(StringBuffer buffer, String trimString) {
        // The match compares trimString against the last trimLen characters of the buffer. With
        // bufferLen 5 and trimLen 2, posn 0 checks buffer[3] and posn 1 checks buffer[4]. An empty
        // trimString matches any buffer, deletes nothing and returns true.
        int bufferLen = buffer.length();
        int trimLen = trimString.length();
        boolean matches = false;
        if (bufferLen >= trimLen) {
            matches = true;
            for (int posn = 0; posn < trimLen && matches; posn++) {
                if (buffer.charAt(bufferLen - (trimLen - posn)) != trimString.charAt(posn)) {
                    matches = false;
                }
            }
        }
        if (matches) {
            buffer.delete(bufferLen - trimLen, bufferLen);
        }
        return matches;
    }

    /**
     * "\r\n" comes first in the pattern, so a CRLF pair counts as one break. String.split drops
     * trailing empty pieces, so "a\nb\n" gives 2 and "\n\n" gives 0. An empty line in the middle
     * still counts: "a\n\nb" gives 3.
     */
    static int getNumLinesInString(String inputStr) {
        final String LineSeparators = "\r\n|\r|\n";
        int numLines = 0;
        if (inputStr != null && inputStr.length() > 0) {
            numLines = inputStr.split(LineSeparators).length;
        }
        return numLines;
    }

    static String bytesToString(byte[] inputBytes, int length, boolean bytesToHex) {
        return bytesToString(inputBytes, 0, length, bytesToHex);
    }

    /**
     * The hex form is space-separated lowercase pairs, so {0x01, 0xAB} gives "01 ab". The text
     * form decodes with the default charset. The result is null when inputBytes is null, length is
     * 0 or less, or startPos is negative. startPos+length must stay within the array, or the
     * indexing or arraycopy throws.
     */
    static String bytesToString(byte[] inputBytes, int startPos, int length, boolean bytesToHex) {
        String outputStr = null;
        if (inputBytes != null && length > 0 && startPos >= 0) {
            if (bytesToHex) {
                StringBuffer outStrBuf = new StringBuffer();
                for (int index = startPos; index < startPos + length; index++) {
                    if (index > startPos) {
                        outStrBuf.append(" ");
                    }
                    outStrBuf.append(byteToHex(inputBytes[index]));
                }
                outputStr = outStrBuf.toString();
            } else if (startPos <= 0 && inputBytes.length == length) {
                outputStr = new String(inputBytes, Charset.defaultCharset());
            } else {
                byte[] tempBuf = new byte[length];
                System.arraycopy(inputBytes, startPos,
                                 tempBuf, 0, length);
                outputStr = new String(tempBuf, Charset.defaultCharset());
            }
        }
        return outputStr;
    }

    /**
     * Hex mode rounds an odd length up and reads pairs from even offsets. "ABC" gives 2 bytes:
     * "AB" becomes 0xAB (-85) and the lone "C" becomes 12. Separators are not skipped, so "01 ab"
     * gives {1, 0, 11}. Text mode encodes as UTF-8. Null or empty input gives null in both modes.
     */
    static byte[] stringToBytes(String inputStr, boolean hexToBytes) {
        byte[] outBytes = null;
        if (inputStr != null && inputStr.length() > 0) {
            if (hexToBytes) {
                int byteCount = inputStr.length() / 2;
                if ((inputStr.length() % 2) == 1) {
                    byteCount++;
                }
                outBytes = new byte[byteCount];
                int index = 0;
                for (int byteIdx = 0; byteIdx < byteCount; byteIdx++) {
                    outBytes[byteIdx] = hex2Byte(inputStr, index);
                    index += 2;
                }
            } else {
                try {
                    outBytes = inputStr.getBytes("UTF-8");
                } catch (Exception err) {
                    // Do nothing, unlikely to ever happen on Android platform
                }
            }
        }
        return outBytes;
    }

    /**
     * Only the shape is checked: exactly three dots, one to three digits in each section, and
     * nothing but digits and dots. Digit values are not compared with 255. An empty string has no
     * dots and so gives false.
     */
    static boolean isIPv4Address(String hostName) {
        boolean validIPv4 = false;
        if (hostName != null) {
            int numDotsThisSection = 0;
            int numDigits = 0;
            int numDots = 0;
            validIPv4 = true;
            for (int index = 0; index < hostName.length(); index++) {
                if (hostName.charAt(index) == '.') {
                    // This rejects a dot with no digit just before it, as in ".1.2.3" or "1..2.3".
                    if (numDotsThisSection > 0 || numDigits == 0) {
                        validIPv4 = false;
                    }
                    numDotsThisSection++;
                    numDots++;
                    numDigits = 0;
                } else if (hostName.charAt(index) == ':') {
                    if (numDots != 3) {
                        validIPv4 = false;
                    }
                    break;
                } else if (Character.isDigit(hostName.charAt(index))) {
                    numDigits++;
                    if (numDigits > 3) {
                        validIPv4 = false;
                    }
                    numDotsThisSection = 0;
                } else {
                    validIPv4 = false;
                }
            }
            if (numDots != 3) {
                validIPv4 = false;
            }
        }
        return validIPv4;
    }

    /**
     * Accepts colon-separated groups of up to four hex digits with one to seven colons,
     * optionally in brackets. Scanning stops at "]" or "/", so "[fe80::1]:8080" is checked only up
     * to the bracket. Null gives false.
     */
    static boolean isIPv6Address(String hostName) {
        boolean hostAddr = false;
        if (hostName != null) {
            int numDigits = 0;
            int numColons = 0;
            boolean insideBrackets = false;
            boolean validIPv6 = true;
            for (int index = 0; index < hostName.length(); index++) {
                // A second '[' marks the string invalid, but scanning goes on, so the flag stays
                // false.
                if (hostName.charAt(index) == '[') {
                    if (insideBrackets) {
                        validIPv6 = false;
                    } else {
                        insideBrackets = true;
                    }
                } else if (hostName.charAt(index) == ']') {
                    if (!insideBrackets) {
                        validIPv6 = false;
                        break;
                    } else {
                        break;
                    }
                } else if (hostName.charAt(index) == ':') {
                    // a leading colon with no digits before it is invalid
                    if (numDigits == 0 && numColons == 0) {
                        // For example, "::1" is rejected here.
                        validIPv6 = false;
                    } else {
                        // A colon right after another colon has no digits before it, but numColons
                        // is already above 0, so "fe80::1" passes with two colons.
                        numColons++;
                        if (numColons > 7) {
                            validIPv6 = false;
                        }
                        numDigits = 0;
                    }
                } else if (isHex(hostName.charAt(index))) {
                    numDigits++;
                    if (numDigits > 4) {
                        validIPv6 = false;
                    }
                } else if (hostName.charAt(index) == '/') {
                    break;
                } else {
                    validIPv6 = false;
                }
            }
            // At least one colon is required, so a bare hex run like "abcd", or "[]", gives false.
            hostAddr = validIPv6 && numColons > 0;
        }
        return hostAddr;
    }

    static String getAddressFromURL(String srcUrl) {
        String urlAddr = null;
        if (srcUrl != null) {
            // check for square brackets first
            int bracketStart = srcUrl.indexOf("[");
            if (bracketStart >= 0) {
                int bracketEnd = srcUrl.indexOf("]", bracketStart);
                if (bracketEnd >= 0) {
                    urlAddr = srcUrl.substring(bracketStart + 1, bracketEnd);
                }
            } else {
                // no square brackets - look for ":" after "://"
                int addrStart = srcUrl.indexOf("://");
                if (addrStart >= 0) {
                    addrStart += 2;
                    int addrEnd = srcUrl.indexOf(":", addrStart);
                    if (addrEnd >= 0) {
                        urlAddr = srcUrl.substring(addrStart + 1, addrEnd);
                    } else {
                        // no more ":" - look for "/" after "://"
                        addrEnd = srcUrl.indexOf("/", addrStart + 1);
                        if (addrEnd >= 0) {
                            urlAddr = srcUrl.substring(addrStart + 1, addrEnd);
                        } else {
                            // neither colon or slash - just use everything to the end
                            urlAddr = srcUrl.substring(addrStart + 1);
                        }
                    }
                }
            }
        }
        return urlAddr;
    }

    // Default port to be used if no overriding port number given
    private static final int DEFAULT_HTTP_PORT = 80;

    static int getPortFromURL(String srcUrl) {
        int portNum = DEFAULT_HTTP_PORT;
        if (srcUrl != null) {
            try {
                // check for square brackets first
                int bracketEnd = srcUrl.indexOf("]");
                if (bracketEnd >= 0) {
                    if (srcUrl.charAt(bracketEnd + 1) == ':') {
                        int portEnd = srcUrl.indexOf("/", bracketEnd + 1);
                        if (portEnd >= 0) {
                            String portStr = srcUrl.substring(bracketEnd + 2, portEnd);
                            portNum = Integer.parseInt(portStr);
                        } else {
                            String portStr = srcUrl.substring(bracketEnd + 2);
                            portNum = Integer.parseInt(portStr);
                        }
                    }
                } else {
                    // no square brackets - look for ":" after "://"
                    int addrStart = srcUrl.indexOf("://");
                    if (addrStart >= 0) {
                        addrStart += 2;
                        int addrEnd = srcUrl.indexOf(":", addrStart);
                        if (addrEnd >= 0) {
                            // Extract port number from URL
                            int portEnd = srcUrl.indexOf("/", addrEnd);
                            if (portEnd >= 0) {
                                String portStr = srcUrl.substring(addrEnd + 1, portEnd);
                                portNum = Integer.parseInt(portStr);
                            } else {
                                // no "/" after the port - use everything to the end
                                String portStr = srcUrl.substring(addrEnd + 1);
                                portNum = Integer.parseInt(portStr);
                            }
                        }
                    }
                }
            } catch (Exception fault) {
                // If exception thrown, keep default port number
            }
        }
        return portNum;
    }

    /**
     * String.replace is literal, not a regex, and replaces every match. A null srcStr gives null,
     * and a null subsFrom or subsInto returns srcStr unchanged. An empty subsFrom inserts subsInto
     * around every character, so "ab" with "-" gives "-a-b-".
     */
    static String substituteString(String srcStr, String subsFrom, String subsInto) {
        String dstStr = null;
        if (srcStr != null) {
            if (subsFrom != null && subsInto != null) {
                dstStr = srcStr.replace(subsFrom, subsInto);
            } else {
                dstStr = srcStr;
            }
        }
        return dstStr;
    }
}
