package com.android.vivino.jsonModels;

import com.android.vivino.restmanager.vivinomodels.UserBackend;

import java.util.List;

/** The backend's answer to a sign-in: the token's lifetime and the signed-in user with their roles. */
public class AuthToken {
    /** Seconds the token is valid for. */
    public long expires_in;
    public List<String> roles;
    public String first_name;
    public String last_name;
    public String email;
    public UserBackend user;
}
