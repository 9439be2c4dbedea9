/*
 * A DIY template: a name and the preview image address, which also keys favourites.
 */
package com.beldenia.emoticon.module.diy.model;

public class TemplateModel {

    public String name;
    public String preview;
}
