package com.meltatec.school.model;

/** The server's envelope: a status code, a message and the payload. */
public class BaseModels<T> {
    public int code;
    public String message;
    public T datas;
}
