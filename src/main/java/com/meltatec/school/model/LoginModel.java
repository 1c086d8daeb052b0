/*
 * Serializable login record with tokens and user fields; the fixed serialVersionUID keeps stored
 * or passed copies readable while fields stay compatible, and lang starts as zh_CN.
 */
package com.meltatec.school.model;

import java.io.Serializable;

/**
 * 新版登录对象
 */

public class LoginModel implements Serializable {
    public static final long serialVersionUID = 6214918134400113168L;

    public String refresh_token; // 刷新令牌
    public String user_name;
    public String access_token; // 接口令牌
    public String scope;
    public String user_id; // 用户ID
    public Object face;
    public int expires_in; // token过期时间
    public String token_type;
    public String login_name;
    public String lang = "zh_CN";
    public String belong_to;
    public String name;
    public String login_type; // 登录角色
    public String company_code; // 单位代码
}
