package com.meltatec.school.model;

/** A push message's extras; click2url is the page to open. */
public class MessageModel {
    public String click2url;
}
