/*
 * JsInterface.getLang casts its activity to this type to read the language.
 */
package com.quaberel.xwalk.modules.utils;

public interface Languager {
    String getLang();
}
