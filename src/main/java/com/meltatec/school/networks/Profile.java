package com.meltatec.school.networks;

/** The server environments the app can be built for. */
public enum Profile {
    dev, test, prod
}
