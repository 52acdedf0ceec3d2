/*
 * Reads a stored weblab file into one byte array, takes the app version, session id and
 * marketplace id from it, and records for each weblab in the treatment assignments array the byte
 * range of its object. No assignment is parsed up front: each weblab gets a LazyTreatment sharing
 * one AssignmentReader, which later searches only that weblab's range for a property. The reader
 * depends on data and assignmentOffsets, so loadFile must run before any treatment value is read.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.LazyTreatment;
import com.amazon.weblab.mobile.model.Treatment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class StoredWeblabData {
    public byte[] data;
    public AssignmentReader reader = new AssignmentReader();
    public Map<String, Treatment> treatments = new HashMap<String, Treatment>();
    /**
     * Weblab name to a pair: index 0 is the first byte after the object's opening brace, and index
     * 1 is the closing brace that ends its range.
     */
    public Map<String, int[]> assignmentOffsets;
    public String appVersion;
    public String sessionId;
    public String marketplaceId;
    public JsonValueParser parser = new JsonValueParser();

    public StoredWeblabData(String fileName) {
    }

    public void loadFile(File file) throws IOException, JSONException {
        FileInputStream fis = null;
        try {
            // The whole file is held in memory, and its size is cast to int.
            data = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(data);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        // These three values are searched for from offset 0 across the whole file.
        appVersion = this.parser.extractPropertyValue(data, LazyJSONKeys.appVersionKey, 0);
        sessionId = this.parser.extractPropertyValue(data, LazyJSONKeys.sessionIdKey, 0);
        marketplaceId = this.parser.extractPropertyValue(data, LazyJSONKeys.marketplaceIdKey, 0);

        int index = 0;
        assignmentOffsets = new HashMap<String, int[]>();
        index = parser.indexOfKey(data, LazyJSONKeys.treatmentAssignmentsKey, index);

        if (index == -1) {
            throw new JSONException("Cannot find treatment_assignments key");
        } else {
            // Searching for the bracket starts from the position where the key was found.
            index = parser.indexOfByte(data, LazyJSONKeys.openBracketByte, index);
            if (index == -1) {
                throw new JSONException("Cannot find left bracket '[' for the treatment assignment array");
            }
            // Now index points to the opening bracket, but we need the position
            // right after the bracket.
            index++;
            // gather offsets
            int endIndex = parser.indexOfByte(data, LazyJSONKeys.closeBracketByte, index);
            if (endIndex == -1) {
                throw new JSONException("Cannot find right bracket ']' for the treatment assignment array");
            }

            // Each pass finds the next opening brace and then moves index to that object's closing
            // brace, so the next search starts after it.
            while (index < endIndex && (index = parser.indexOfByte(data, LazyJSONKeys.openBraceByte, index)) != -1) {
                int[] offsets = new int[2];
                offsets[0] = index + 1;

                // Search for the 'weblabKey' in the treatment assignment, in
                // this search we must traverse until the last byte of the data
                int myEndIndex = data.length - 1;
                // values holds the byte range of the weblab name's value, and its index 1 is used
                // below as the place where the search for the closing brace starts.
                int[] values = parser.findValueRange(data, LazyJSONKeys.weblabKey, offsets[0], myEndIndex);
                String name = parser.extractString(data, values);
                int valueStart = values[1];
                // The first closing brace after the name's value ends the assignment's range.
                int valueEndIndex = parser.indexOfByte(data, LazyJSONKeys.closeBraceByte, valueStart);
                offsets[1] = valueEndIndex;
                // If a weblab name appears twice, the later range replaces the earlier one.
                assignmentOffsets.put(name, offsets);
                index = offsets[1];
            }

            for (Map.Entry<String, int[]> entry : assignmentOffsets.entrySet()) {
                // Every LazyTreatment shares one reader, which has access to this object's data
                // and offsets.
                LazyTreatment treatment = new LazyTreatment(entry.getKey(), reader);
                treatments.put(entry.getKey(), treatment);
            }
        }
    }

    /**
     * Utility class to extract values from the byte array
     * 
     */
    public class AssignmentReader {

        /**
         * Returns null for an unknown weblab, while getBoolean and getLong throw in that case. The
         * property is searched for only inside that weblab's byte range.
         */
        public String getString(String key, byte[] property) throws JSONException {
            if (!assignmentOffsets.containsKey(key)) {
                return null;
            }
            int[] offsets = assignmentOffsets.get(key);
            int[] valuePositions = parser.findValueRange(data, property, offsets[0], offsets[1]);
            return parser.extractString(data, valuePositions);
        }

        public boolean getBoolean(String key, byte[] property) throws JSONException {
            boolean result;
            if (assignmentOffsets.containsKey(key)) {
                int[] offsets = assignmentOffsets.get(key);
                // The start offset is checked first, so a range starting past the end of the data
                // fails here and never reaches the search.
                if (property == null || parser.isOutOfBounds(data, offsets[0])) {
                    throw new JSONException("Property not found");
                }
                int idx =
                        parser.indexOfSequence(data, property, offsets[0], offsets[1]);
                if (idx == -1) {
                    throw new JSONException("Property not found");
                }
                // There should be a ': ' between the property name and the
                // value, that's
                // why the index goes two positions forward.
                int valueStartIndex = idx + 2;
                if (parser.isOutOfBounds(data, valueStartIndex)) {
                    throw new JSONException("Value not found");
                }

                // Value can either be true or false if it's a boolean
                if (data[valueStartIndex] == LazyJSONKeys.trueByte) {
                    result = true;
                } else if (data[valueStartIndex] == LazyJSONKeys.falseByte) {
                    result = false;
                } else {
                    throw new JSONException("Value not found");
                }
            } else {
                throw new JSONException("Property not found");
            }

            return result;
        }

        public long getLong(String key, byte[] property) throws JSONException {
            long result;
            if (assignmentOffsets.containsKey(key)) {
                int[] offsets = assignmentOffsets.get(key);
                if (property == null || parser.isOutOfBounds(data, offsets[0])) {
                    throw new JSONException("Property not found");
                }

                // The search is limited to this weblab's object, so a property with the same name
                // in another assignment is never matched.
                int idx = parser.indexOfSequence(data, property, offsets[0], offsets[1]);
                if (idx == -1) {
                    throw new JSONException("Property not found");
                }
                // There should be a ': ' between the property name and the
                // value, that's why the index goes two positions forward.
                int valueStart = idx + 2;
                int valueEnd = -1;

                // Look for the last digit of the number
                if (!parser.isOutOfBounds(data, valueStart)) {
                    valueEnd = valueStart;
                    // Scans forward while the bytes are ASCII digits. With no digit at valueStart,
                    // valueEnd ends at valueStart - 1, and a range check is then made on those
                    // bounds.
                    while (valueEnd <= data.length - 1 && data[valueEnd] >= LazyJSONKeys.zeroDigitByte && data[valueEnd] <= LazyJSONKeys.nineDigitByte) {
                        valueEnd++;
                    }
                    valueEnd = (valueEnd - 1);
                }

                if (parser.isInvalidRange(data, valueStart, valueEnd)) {
                    throw new JSONException("Value not found");
                } else {
                    if (parser.isInvalidRange(data, valueStart, valueEnd)) {
                        result = 0;
                    } else {
                        // Digits are summed by place value. For "1234", valueEnd is valueStart +
                        // 3, so the sum is 1*1000 + 2*100 + 3*10 + 4 = 1234. Each term goes
                        // through a double from Math.pow, and the compound assignment narrows it
                        // back to long.
                        int currentPosition = valueStart;
                        result = 0;
                        // Note that this is a mucho simplified and optimistic
                        // way of parsing longs. It only allows positive numbers
                        // and it does not handle big values that exceed
                        // Long.MAX_VALUE.
                        while (currentPosition <= valueEnd) {
                            int power = valueEnd - currentPosition;
                            int unitValue = Character.digit(data[currentPosition], 10);
                            result += unitValue * Math.pow(10, power);
                            currentPosition++;
                        }
                    }
                }
            } else {
                // An unknown weblab is reported as a missing property.
                throw new JSONException("Property not found");
            }
            return result;
        }
    }

}
