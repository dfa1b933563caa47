package org.welvoria.school.model;

/** Result and message of a server answer. */
public class Status {
    public Integer result;
    public String msg;

    public Integer getResult() { return result; }
}
