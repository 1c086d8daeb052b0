/*
 * Holds a single string field, code, and no behaviour.
 */
package com.meltatec.school.model;

/**计时器
 */
public class DownTimeModel {

    public String code;

}
