/*
 * Registers one tag name for the current device with the Getui push SDK by wrapping it in a
 * one-element Tag array; the SDK's integer result is only printed.
 */
package com.example.yusan.myUtils;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

public class GetuiUtils {
    //统计标签
    public static void setTag(String tagName,Context context){
        System.out.println("==============Tag来了没");
        String[] sTagItemArray = {tagName};
        Tag[] sTags = new Tag[sTagItemArray.length];
        for (int i = 0; i < sTagItemArray.length; i++) {
            Tag t = new Tag();
            t.setName(sTagItemArray[i]);
            sTags[i] = t;
        }
        int i = PushManager.getInstance().setTag(context, sTags);
        System.out.println("i=========== " + i);
    }
}
