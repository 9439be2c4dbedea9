/*
 * A server emoticon group, Serializable so it can travel as an intent extra.
 */
package com.beldenia.emoticon.data;

import java.io.Serializable;

public class EmoticonGroupModel implements Serializable {

    public String name;
    public String emoticonUrl;
}
