package com.beldenia.emoticon.data;

import java.io.Serializable;

/**
 * An emoticon group served by the template server: its name and its emoticon's address.
 */
public class EmoticonGroupModel implements Serializable {

    public String name;
    public String emoticonUrl;
}
