package app.school.base;

import com.meltatec.school.networks.Profile;

/** The environment this build talks to; ApiClient picks its hosts from it. */
public class EnvironmentProfile {
    public static Profile current = Profile.prod;
}
