/*
 * Serializable picture record holding an id with its ossKey and ossUrl strings.
 */
package com.meltatec.school.model;

import java.io.Serializable;

public class PictureModel implements Serializable {

    public String id;
    public String ossKey;
    public String ossUrl;
}
