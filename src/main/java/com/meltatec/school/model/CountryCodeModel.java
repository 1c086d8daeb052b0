/*
 * Serializable country record pairing a country code and name with the expected phone number
 * length.
 */
package com.meltatec.school.model;

import java.io.Serializable;

/** 
 *国家代码模型
 */
public class CountryCodeModel implements Serializable {

    public String createTime;
    public String countryCode;
    public String id;
    public String countryName;
    public int phoneLength;
    public String lastModTime;
}
