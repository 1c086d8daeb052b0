/*
 * Static shared state: one fixed label string and a mutable list of titles common to the whole
 * process.
 */
package com.meltatec.school.model;

import java.util.ArrayList;
import java.util.List;

public class RightCornerModel {
    public static String Attendancerules = "考勤规则";

    public static List<String> titles = new ArrayList<>();
}
