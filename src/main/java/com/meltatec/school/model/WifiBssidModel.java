/*
 * Holds a Wi-Fi network's SSID and BSSID as plain strings.
 */
package com.meltatec.school.model;

public class WifiBssidModel {
    public String SSID;

    public String BSSID;
}
