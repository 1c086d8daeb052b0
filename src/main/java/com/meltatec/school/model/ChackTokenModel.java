/*
 * Plain holder for token details: user identity, an int exp, client id, login type and a list of
 * scope strings.
 */
package com.meltatec.school.model;

import java.util.List;

public class ChackTokenModel {

    public String user_name;
    public String user_id;
    public Object face;
    public int exp;
    public String belong_to;
    public String login_name;
    public String client_id;
    public String login_type;
    public String name;
    public List<String> scope;
}
