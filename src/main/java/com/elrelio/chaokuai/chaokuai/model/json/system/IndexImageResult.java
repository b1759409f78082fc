/*
 * Holds a JSON response with a result code, a message and an array of image entries, each mapped
 * by @Key; toString prints the array's elements through Arrays.toString.
 */
package com.elrelio.chaokuai.chaokuai.model.json.system;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class IndexImageResult {

    @Key
    public int resultCode;

    @Key
    public String resultMsg;

    @Key
    public IndexImageItemResult[] indexImageItemResults;

    @Override
    public String toString() {
        return "IndexImageResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", indexImageItemResults=" + Arrays.toString(indexImageItemResults) +
                '}';
    }

}
