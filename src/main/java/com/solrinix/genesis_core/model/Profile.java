package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * The registered profile of one app id (table Profiles). ServerProtocol is "http://" or "https://";
 * ServerHost is host[:port][/path] without a trailing "/".
 */
public class Profile implements Serializable {
    public String AppID = "", ServerCode = "", CompanyName = "", ServerProtocol = "", ServerHost = "", Primary_DB_NAME = "";

    public Profile() {
    }
}
