package com.beldenia.emoticon.module.diy.model;

/**
 * A template: its name and the web address of its image.
 */
public class TemplateModel {

    public String name;
    public String preview;
}
