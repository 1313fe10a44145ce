/*
 * Abstract holder for a single package-visible static string, appTag, which starts as null.
 */
package com.dalladex.groomphotoeditor;

public abstract class AppConstants {

   static String appTag;


}
