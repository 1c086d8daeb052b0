/*
 * Serializable point with latitude, longitude and a display name; the fixed serialVersionUID keeps
 * serialized copies compatible.
 */
package com.meltatec.school.model;

import java.io.Serializable;

public class LocationModel implements Serializable {
    public static final long serialVersionUID = 1512604218292960780L;
    public double latitude;
    public double longitude;
    public String locationName;
}
