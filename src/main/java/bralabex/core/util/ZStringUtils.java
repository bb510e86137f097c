package bralabex.core.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;

/**
 * some handful {@link String} methods by spring StringUtils.
 */
public abstract class ZStringUtils {

    public static final String CHARSET_UTF8 = "UTF-8";

    public static final String CHARSET_GB2312 = "gb2312";

    public static final String CHARSET_ISO8859_1 = "ISO8859-1";

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static final char DASH = '-';
    /** FILE SYSTEM New line string with \r\n or \n*/
    public static final String NEW_LINE = System.getProperty("line.separator");

    public static final String PLACE_HOLDER_PREFIX = "${";

    public static final String PLACE_HOLDER_SUFFIX = "}";


    /**
     * create a UUID string with dash replaced of the original.
     */
    public static String createIdString() {
        UUID uuid = UUID.randomUUID();
        long mostSigBits = uuid.getMostSignificantBits();
        long leastSigBits = uuid.getLeastSignificantBits();

        // Segments of 8, 4, 4, 4 and 12 hex digits give 32 lowercase chars in UUID.toString()
        // order without dashes. Each segment is masked in digits, so the plain signed shifts leave
        // no stray high bits.
        return (
                digits(mostSigBits >> 32, 8) +
                        digits(mostSigBits >> 16, 4) +
                        digits(mostSigBits, 4) +
                        digits(leastSigBits >> 48, 4) +
                        digits(leastSigBits, 12));
    }

    /** hex digits of the given value, zero-padded to the given length. */
    private static String digits(long val, int digits) {
        // The extra top bit forces a fixed width. For digits 4 and val 0xA, hi is 0x10000, the OR
        // gives 0x1000a, and dropping the first char leaves "000a". digits must stay below 16, or
        // hi overflows the long.
        long hi = 1L << (digits * 4);
        return Long.toHexString(hi | (val & (hi - 1))).substring(1);
    }


    /**
     * create a {@link StringBuilder} with the default initial capacity.
     */
    public static StringBuilder sb() {
        // 50 is only an initial capacity, and the builder grows as needed.
        return sb(50);
    }
    /**
     * create a {@link StringBuilder} with the specific capacity.
     */
    public static StringBuilder sb(int capacity) {
        return new StringBuilder(capacity);
    }


    /**
     * A null s throws NullPointerException.
     */
    public static boolean containsChineseChar(String s){
        for (int i = 0; i < s.length(); i++) {
            if(isChineseChar(s.charAt(i))){
                return true;
            }
        }
        return false;
    }

    /**
     * Compares a single UTF-16 unit with U+4E00..U+9FBB inclusive. Ideographs outside that range
     * are not counted, including supplementary ones stored as surrogate pairs.
     */
    public static boolean isChineseChar(char c){
        // unicode 4e00 - 9fbb
        if(c >= 0x4e00 && c <= 0x9fbb){
            return true;
        }
        return false;
    }

    /** {@link StringUtils} */
    public static boolean hasText(String str) {
        return StringUtils.hasText(str);
    }
    /** {@link StringUtils} */
    public static boolean noText(String str) {
        return !StringUtils.hasText(str);
    }


    /**
     * check whether the given value is empty or not.
     * <p>string - "" <br>
     */
    public static boolean isEmpty(Object value) {
        // Only null and "" count as empty. Whitespace-only strings, empty collections and empty
        // arrays do not.
        if (value == null) return true;
        if (value instanceof String) {
            if ("".equals(value)) return true;
        }
        return false;
    }
    /**
     * check whether the given value is not empty or not.
     */
    public static boolean notEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * if the given String array is null
     * then return an empty String array.
     */
    public static String[] emptyIfNull(String[] array) {
        return array != null ? array : EMPTY_STRING_ARRAY;
    }


    /**
     * url decode with {@code UTF-8} encoding.
     */
    public static String urlDecode(String str) {
        try {
            // null and "" come back unchanged. Form encoding is used, so a space encodes as '+'
            // and '+' decodes as a space. Malformed '%' sequences throw IllegalArgumentException
            // from URLDecoder, unwrapped.
            return (str != null && !str.isEmpty()) ?
                    URLDecoder.decode(str, CHARSET_UTF8) : str;
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("failed to url decode : " + str, e);
        }
    }
    /**
     * url encode with {@code UTF-8} encoding.
     */
    public static String urlEncode(String str) {
        try {
            return (str != null && !str.isEmpty()) ?
                    URLEncoder.encode(str, CHARSET_UTF8) : str;
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("failed to url encode : " + str, e);
        }
    }


    /**
     * encode with the base64 algorithm with default charset - {@code UTF-8}.
     */
    public static String toBase64(String plainText){
        return toBase64(plainText, CHARSET_UTF8);
    }
    /**
     * encode with the base64 algorithm.
     */
    public static String toBase64(String plainText, String charsetName) {
        // null and "" are returned as given. The byte[] overload returns null only for null and
        // turns an empty array into "".
        if (isEmpty(plainText)) {
            return plainText;
        }
        byte[] bytes = null;
        try {
            bytes = plainText.getBytes(charsetName);
        } catch (UnsupportedEncodingException ex) {
            throw new UnsupportedOperationException(
                    "failed to get bytes from the given string with charset : " + charsetName);
        }
        return toBase64(bytes, charsetName);
    }


    public static String toBase64(byte[] bytes) {
        return toBase64(bytes, CHARSET_UTF8);
    }

    /**
     * encode the given {@code bytes} to base64 String.
     */
    public static String toBase64(byte[] bytes, String charsetName) {
        if(bytes == null){
            return null;
        }
        try {
            byte[] encodedBytes = Base64.encodeBase64(bytes);
            // Base64 output is pure ASCII, so any ASCII-compatible charset yields the same text
            // here.
            return new String(encodedBytes, charsetName);
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to encode String using the base64 algorithm", e);
        }
    }


    /**
     * decode base64 encoded String with UTF-8
     */
    public static String decodeBase64(String encoded) {
        return decodeBase64(encoded, CHARSET_UTF8);
    }

    public static byte[] decodeBase64ToBytes(String encoded){
        return decodeBase64ToBytes(encoded, CHARSET_UTF8);
    }

    /**
     * decode base64 encoded String to bytes
     */
    public static byte[] decodeBase64ToBytes(String encoded, String charsetName){
        // null or "" give null rather than an empty array, and decodeBase64 then returns null too.
        if(isEmpty(encoded)){
            return null;
        }
        try {
            byte[] encodedBytes = encoded.getBytes(charsetName);
            return Base64.decodeBase64(encodedBytes);
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to decode base64 String to bytes", e);
        }
    }

    /**
     * decode base64 encoded String
     */
    public static String decodeBase64(String encodedStr, String charsetName) {
        byte[] decodedBytes = decodeBase64ToBytes(encodedStr, charsetName);
        if(decodedBytes == null){
            return null;
        }
        try {
            return new String(decodedBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("failed to decode base64 String", e);
        }
    }


    /**
     * whether the two strings are equals to each other or not.  enable null checking
     * <p> the given {@code x} and {@code y} {@code null} considered as {@code true}
     */
    public static boolean equalsIgnoreCase(String x, String y) {
        // Two nulls count as equal, and null against non-null is false.
        return x == null ? y == null : x.equalsIgnoreCase(y);
    }


    /**
     * whether the given {@code String} contains the second one ignore case or not.
     */
    public static boolean containsIgnoreCase(String baseStr, String searchStr) {
        if (baseStr == null || searchStr == null)
            return false;
        // Pattern.quote keeps regex characters literal, so "a.b" does not match "axb". Without
        // UNICODE_CASE, case folding covers only US-ASCII letters. An empty searchStr matches any
        // non-null baseStr.
        return Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE).matcher(baseStr).find();
    }


    /**
     * check whether the given {@code prefix} is start with the given secondary String ignoring case.
     *
     * @param str    the given String to check
     * @param prefix the secondary String to check if prefixing the first one
     * @return whether the given {@code String} is start with  {@code prefix}
     */
    public static boolean startsWithIgnoreCase(String str, String prefix) {
        return StringUtils.startsWithIgnoreCase(str, prefix);
    }

    /**
     * check whether the given {@code suffix} is end with the given secondary String ignoring case.
     *
     * @param str    the given String to check
     * @param suffix the secondary String to check if suffixing the first one
     * @return whether the given {@code String} is end with  {@code suffix}
     */
    public static boolean endsWithIgnoreCase(String str, String suffix) {
        return StringUtils.endsWithIgnoreCase(str, suffix);
    }


    /**
     * joins the given {@code objs} with separator of {@code ','} together as a {@link String},
     * namely uses the {@code toString()} method of the given {@code objs} element.
     */
    public static String join(Object[] objs) {
        return join(objs, ",");
    }

    /**
     * joins the given {@code objs} together as a {@code String} with the {@code separator},
     * namely uses the {@code toString()} method of the given {@code objs} element.
     */
    public static String join(Object[] objs, String separator) {
        // Arrays that ZCollectionUtils.isEmpty rejects give null, whereas an empty collection
        // below gives "".
        if (ZCollectionUtils.isEmpty(objs)) {
            return null;
        }
        return join(Arrays.asList(objs),separator);
    }


    /**
     * joins the given {@code objs} with separator of {@code ','} together as a {@link String},
     * namely uses the {@code toString()} method of the given {@code objs} element.
     */
    public static String join(Collection<?> objs) {
        return join(objs, ",");
    }

    /**
     * joins the given {@code objs} together as a {@code String} with the {@code separator},
     * namely uses the {@code toString()} method of the given {@code objs} element.
     */
    public static String join(Collection<?> objs, String separator) {
        if(objs == null){
            return null;
        }
        StringBuilder sb = new StringBuilder(objs.size() * 10);
        int i = 0;
        for(Object val : objs){
            i++;
            if(i > 1){
                sb.append(separator);
            }
            // Null elements become empty text, so [a, null, b] joins as "a,,b".
            sb.append(val != null ? val.toString() : "");
        }
        return sb.toString();
    }


    /**
     * returns the getter name for the property name:
     * {@code get[String]}, <br>
     * e.g. "id"
     */
    public static String getGetterName(String fieldName) {
        // Only the first char is upper-cased, so "id" gives "getId". Boolean "is" names are never
        // produced.
        return new StringBuilder("get")
                .append(capitalize(fieldName))
                .toString();
    }

    /**
     * returns the setter name for the property name:
     * {@code set[String]}, e.g. "id"
     */
    public static String getSetterName(String fieldName) {
        return new StringBuilder("set")
                .append(capitalize(fieldName))
                .toString();
    }

    /**
     * capitalize the given {@link String}.
     */
    public static String capitalize(String str){
        return StringUtils.capitalize(str);
    }

    /**
     * uncapitalize the given {@link String}.
     */
    public static String uncapitalize(String str){
        return StringUtils.uncapitalize(str);
    }

    /**
     * uncapitalize the simple-name of the given class.
     */
    public static String uncapitalizeSimpleName(final Class<?> clazz) {
        if(clazz == null){
            return null;
        }
        return uncapitalize(clazz.getSimpleName());
    }


    /**
     * check the given value is null or not to return the string representation,
     * will return an empty ({@code ""}) String if null.
     */
    public static String emptyIfNull(Object s){
        return s != null ? s.toString() : "";
    }


    /**
     * trim the given String value if the input isn't null,
     * otherwise calling trim will throw {@link NullPointerException}.
     */
    public static String trimIfNotNull(String s){
        return s != null ? s.trim() : null;
    }


    /**
     * split the given String by the separator {@code ,}
     * with {@code removeEmptyElement} enabled.
     * e.g : "x,y" ==> ["x","y"]
     *
     * @param str the String to split
     * @return an array of {@code String}
     */
    public static String[] split(String str){
        return split(str, ",", true);
    }

    /**
     * split the given String by the separator
     * with {@code removeEmptyElement} enabled.
     */
    public static String[] split(String str, String separator){
        return split(str, separator, true);
    }


    /**
     * split the given String by the separator.
     */
    public static String[] split(String str, String separator, boolean removeEmptyElement){
        // Each token is trimmed, and each character of separator is a separate delimiter, not part
        // of one whole string. With empty removal on, "x, ,y" gives ["x","y"]. A null str gives an
        // empty array.
        return StringUtils.tokenizeToStringArray(str, separator, true, removeEmptyElement);
    }


    /**
     * split the given String by the separator to an array with expected length.
     *
     * @param expectedParts   the expected length of the result-array
     * @throws IllegalArgumentException throws when the split array length isn't equals to {@code expectedParts}
     */
    public static String[] split(String str, String separator, int expectedParts){
        // Empty elements are dropped before counting, so "a,,b" has 2 parts.
        String[] parts = split(str, separator, true);
        if(parts.length != expectedParts){
            throw new IllegalArgumentException("Bad format : " +  str);
        }
        return parts;
    }

    /**
     * Replace all occurrences of the given {@code oldPattern} String in the given {@code inString}
     * with the {@code newPattern} String.
     */
    public static String replace(String inString, String oldPattern, String newPattern){
        return StringUtils.replace(inString, oldPattern, newPattern);
    }


    /**
     * whether the given value is True.
     *
     * @param value the value should be true(#{@code 1, true, on(HTML CheckBox)})
     * @return whether the checkboxValue is {@code True}
     */
    public static boolean isTrue(String value) {
        if (value != null && !value.isEmpty()) {
            // Matching ignores case, so "TRUE" and "On" count. A value such as "yes" is neither
            // true here nor false in isFalse.
            switch (value.toLowerCase()) {
                case "1":
                case "true":
                case "on":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * whether the given value is False.
     *
     * @param value the value should be false(#{@code 0, false, off})
     * @return whether the checkboxValue is {@code False}
     */
    public static boolean isFalse(String value) {
        if (value != null && !value.isEmpty()) {
            switch (value.toLowerCase()) {
                case "0":
                case "false":
                case "off":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }


    /**
     * escape constraint xml entity(such as {@code '&'}, {@code '<'}, {@code '>'}, {@code '"'}...)
     * to escaped String (such as {@code &amp;, &lt;, &gt;, &quot;})
     */
    public static String escapeXml(String str){
        return (str != null && !str.isEmpty()) ? StringEscapeUtils.escapeXml11(str) : str;
    }

    /**
     * unescape some xml reserved line feed String (such as {@code &lt;, &gt;, &quot;})
     * to origin entity (such as {@code '<'}, {@code '>'}, {@code '"'})
     */
    public static String unescapeXml(String str){
        return (str != null && !str.isEmpty()) ? StringEscapeUtils.unescapeXml(str) : str;
    }

    /**
     * escape constraint xml entity and some constraint HTML entities
     * (such as {@code '&'}, {@code '<'}, {@code '>'}, {@code '"'}...)
     * to escaped String (such as {@code &amp;, &lt;, &gt;, &quot;})
     */
    public static String escapeHtml4(String str){
        return (str != null && !str.isEmpty()) ? StringEscapeUtils.escapeHtml4(str) : str;
    }

    /**
     * unescape xml reserved line feed String and some reserved HTML entities (such as {@code &lt;, &gt;, &quot;, <...>})
     * to origin entity (such as {@code '<'}, {@code '>'}, {@code '"'})
     */
    public static String unescapeHtml4(String str){
        return (str != null && !str.isEmpty()) ? StringEscapeUtils.unescapeHtml4(str) : str;
    }



    /**
     * convert the given {@link Throwable} to string representation.
     */
    public static String exceptionToString(Throwable t) {
        if (t == null) {
            return null;
        }
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
            PrintStream ps = new PrintStream(os);
            t.printStackTrace(ps);
            // Closing the PrintStream flushes it, so the whole trace is in the buffer before it is
            // read. 4096 is only the initial size.
            ps.close();
            return os.toString(CHARSET_UTF8);
        } catch (Exception e) {
            // Falls back to the one-line summary if the buffer can't be decoded.
            return t.toString();
        }
    }


    /**
     * read lines from the given string.
     *
     * @param str the string needed to read;
     * @param ignoreEmptyLine whether ignoring the lines which are empty;
     * @return the lines read.
     */
    public static String[] readLines(String str, boolean ignoreEmptyLine){
        try{
            // A null string gives null, not an empty array.
            return (str == null) ? null :
                    readLines(new ByteArrayInputStream(str.getBytes(CHARSET_UTF8)), ignoreEmptyLine);
        }catch (UnsupportedEncodingException e){
            throw new IllegalArgumentException("failed to encode the given String into a utf-8 bytes", e);
        }
    }

    /**
     * read lines from the given InputStream.
     * with UTF-8 encoding
     *
     * @param ignoreEmptyLine whether ignoring the lines which are empty;
     * @return the lines read.
     *
     * @see IOUtils
     */
    public static String[] readLines(InputStream is, boolean ignoreEmptyLine) {
        BufferedReader inputReader = null;
        List<String> lines = new ArrayList<>(20);
        String line;
        try {
            // The stream is decoded as UTF-8. readLine strips "\n", "\r\n" and "\r" terminators.
            inputReader = new BufferedReader(new InputStreamReader(is, CHARSET_UTF8));
            while ((line = inputReader.readLine()) != null) {
                // Only zero-length lines are skipped. Lines holding only spaces are kept.
                if(ignoreEmptyLine && line.length() <= 0){
                    continue;
                }
                lines.add(line);
            }
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            throw new IllegalStateException("failed to read stream", e);
        } finally {
            IOUtils.closeQuietly(inputReader);
        }
    }


    /**
     * whether the given {@code itemsWithComma} contains the given item which must be split by {@code ','}
     */
    public static boolean containsItem(String itemsWithComma, String item) {
        return containsItem(itemsWithComma, item, ',');
    }

    /**
     * whether the given {@code itemsWithComma} contains the given item which must be split by the {@code seperator}
     */
    public static boolean containsItem(String itemsWithSeperator, String item, char seperator) {
        // A null list or item gives false. Example: "a,bc,b" with item "b" first finds index 2,
        // which is rejected because 'c' follows it. The next match is index 5, accepted because
        // ',' precedes it and the text ends right after it.
        if (itemsWithSeperator == null || item == null) {
            return false;
        }
        // An item containing the separator could span two list entries, so it is rejected instead
        // of matched.
        if(item.indexOf(seperator) >= 0){
            throw new IllegalArgumentException("[item] can't contains: " + seperator);
        }
        // just one; don't need compare
        boolean hasSeperator = itemsWithSeperator.indexOf(seperator) >= 0;
        // Without any separator the whole text must equal the item, so "" only matches "".
        if(!hasSeperator){
            return itemsWithSeperator.equals(item);
        }
        int fromIndex = 0;
        // every occurrence of the item in the input
        int index = itemsWithSeperator.indexOf(item, fromIndex);
        // An empty item matches only next to a separator at an edge, or between two adjacent
        // separators, e.g. ",a" or "a,,b".
        while(index >= 0){
            // end of the current occurrence
            fromIndex = index + item.length();
            boolean ok = true;
            // previous character must be separator
            if(index > 0){
                ok = (itemsWithSeperator.charAt(index - 1) == seperator);
            }

            // next character must be separator
            if(ok && fromIndex < itemsWithSeperator.length()){
                ok = (itemsWithSeperator.charAt(fromIndex) == seperator);
            }
            if(ok)
                return true;
            // always move forward, so an empty item can't match the same place again
            index = index < itemsWithSeperator.length() ? itemsWithSeperator.indexOf(item, index + 1) : -1;
        }
        return false;
    }



    /**
     * calculate the MD5 value of the given {@code plainText} with only 1 iteration.
     */
    public static String md5AsHex(String plainText){
        return md5AsHex(plainText, 1);
    }

    /**
     * calculate the MD5 value of the given {@code plainText}.
     *
     * @param iterations the MD5 iterations will be count; at least 1
     * @see DigestUtils
     */
    public static String md5AsHex(String plainText, int iterations){
        // The count is checked before the empty test, so 0 throws even for null text. null and ""
        // are returned unhashed.
        if(iterations < 1){
            throw new IllegalArgumentException("[iterations] must be greater than 0");
        }
        if(plainText == null || plainText.isEmpty()){
            return plainText;
        }
        // charset must be a same one between the client and server sides, or the returning result will be wrong.
        // iterations must be a same one between the client and server sides, or the returning result will be wrong.
        String hashed = DigestUtils.md5DigestAsHex(plainText.getBytes(StandardCharsets.UTF_8));
        int iter = iterations - 1;
        if(iter > 0){
            while (iter > 0) {
                // Each extra round hashes the 32-char lowercase hex text of the previous round,
                // not its raw digest. So iterations 2 is md5(hex(md5(utf8 text))).
                hashed = DigestUtils.md5DigestAsHex(hashed.getBytes(StandardCharsets.UTF_8));
                iter--;
            }
            return hashed;
        }
        return hashed;
    }

}
