/*
 * Finds string values in raw JSON bytes without parsing the document: a quoted key is matched byte
 * by byte, and the value is taken as the bytes from just after the following opening quote up to
 * the next quote. Ranges are inclusive start and stop index pairs. The search helpers return -1
 * when nothing is found, while the range-based methods throw JSONException.
 */
package com.amazon.weblab.mobile.repository;

import java.util.Arrays;

import org.json.JSONException;

public class JsonValueParser {

    public String extractString(byte[] buffer, int[] keyIndex) throws JSONException {
        // An empty value has its stop just before its start, as findValueRange gives for "".
        if ((buffer == null) || (keyIndex.length != 2) ||(keyIndex[0] != keyIndex[1] + 1 && isInvalidRange(buffer, keyIndex[0], keyIndex[1]))){
            throw new JSONException("Index out of bounds");
        }
        // copyOfRange's end is exclusive, hence stop + 1; the bytes are decoded with the platform
        // default charset.
        return new String(Arrays.copyOfRange(buffer, keyIndex[0], keyIndex[1]+1));
    }

    public String extractPropertyValue(byte[] buffer, byte[] property, int fromIndex) throws JSONException {

        return extractString(buffer, findValueRange(buffer, property, fromIndex, buffer.length - 1));
    }

    public int indexOfKey(byte[] buffer, byte[] toFind, int fromIndex) {
        return indexOfSequence(buffer, toFind, fromIndex, buffer.length - 1);
    }

    public int indexOfByte(byte[] buffer, byte toFind, int fromIndex) {

        if (isOutOfBounds(buffer, fromIndex)) {
            return -1;
        }
        for (int i = fromIndex; i < buffer.length; i++) {
            if (buffer[i] == toFind) {
                return i;
            }
        }
        return -1;
    }

    public boolean isOutOfBounds(byte[] buffer, int index) {
        return (buffer == null) || (index < 0) || (index >= buffer.length);
    }

    public boolean isInvalidRange(byte[] buffer, int start, int stop) {
        // start == stop is a valid one-byte range; a stop past the end or a start after stop is
        // not.
        return (buffer == null) || (start < 0) || (stop >= buffer.length) || (start > stop);
    }

    /**
     * Expects compact JSON: foundIndex is the key's closing quote, so for {"a":"b"} the key ends
     * at 3, the value starts at 6, the next quote is at 7 and the range is [6, 6].
     */
    public final int[] findValueRange(byte[] buffer, byte[] property, int startIndex, int stopIndex) throws JSONException {
        if (isInvalidRange(buffer, startIndex, stopIndex)) {
            throw new JSONException("Index out of bounds");
        }
        int foundIndex = indexOfSequence(buffer, property, startIndex, stopIndex);
        if (foundIndex == -1) {
            throw new JSONException("Property not found");
        }
        // Skip the ':' and the opening quote that follow the key
        int valueStartIndex = foundIndex + 3;
        if (isOutOfBounds(buffer, valueStartIndex)) {
            throw new JSONException("Malformed JSON");
        }
        // Find the closing quote of the value
        int valueStopIndex = indexOfByte(buffer, LazyJSONKeys.quoteByte, valueStartIndex);
        if (valueStopIndex == -1){
            throw new JSONException("Value not found");
        }
        return new int[]{valueStartIndex, valueStopIndex - 1};
    }

    public final int indexOfSequence(byte[] buffer, byte[] toFind, int startIndex, int stopIndex) {
        if ((toFind == null) || (isInvalidRange(buffer, startIndex, stopIndex))) {
            return -1;
        }
        int index = -1;
        if (!isInvalidRange(buffer, startIndex, stopIndex)) {
            // The byte at stopIndex itself is never compared, because the loop ends before it.
            for (int i = startIndex, keyIndex = 0; i < stopIndex; i++) {
                if (toFind[keyIndex] == buffer[i]) {
                    if (keyIndex == toFind.length - 1) {
                        index = i - (toFind.length - 1);
                        break;
                    }
                    keyIndex++;
                } else {
                    keyIndex = 0;
                }
            }
        }
        if (index == -1) {
            return index;
        }
        // Returns the index of the match's last byte, not its first: matching "a" at bytes 1 to 3
        // gives 3.
        return index + toFind.length - 1;
    }
}
