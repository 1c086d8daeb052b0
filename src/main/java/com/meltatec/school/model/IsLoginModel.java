/*
 * Plain record of a logged-in account: credentials, account status flags, identity, language and
 * mobile. face, companycode and profile are typed Object, so they hold whatever structure was
 * supplied.
 */
package com.meltatec.school.model;

/**
 * 是否登录
 */

public class IsLoginModel {

    public String username;
    public String password;
    public boolean enabled;
    public String loginname;
    public boolean accountNonExpired;
    public boolean accountNonLocked;
    public boolean credentialsNonExpired;
    public int isValidated;
    public Object face;
    public String id;
    public String belongto;
    public String name;
    public String lang;
    public String usercenterUrl;

    public String mobile;
    public Object companycode;
    public Object profile;
    public int isRelated;

}
