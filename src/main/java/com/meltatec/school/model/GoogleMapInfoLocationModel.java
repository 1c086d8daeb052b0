/*
 * Static, process-wide fields for one location result; success starts false and message starts
 * with a default error text.
 */
package com.meltatec.school.model;

public class GoogleMapInfoLocationModel {
    public static Boolean success = false;
    public static String longitude = "";
    public static String latitude = "";
    public static String address = "";
    public static String country = "";
    public static String message = "出错";


}
