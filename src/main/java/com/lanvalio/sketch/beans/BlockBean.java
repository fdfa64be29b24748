/*
 * A project block whose parameter types are read by parsing its spec text.
 */
package com.lanvalio.sketch.beans;

import app.common.util.ParamInfo;

import java.util.ArrayList;

/**
 * One block of a project. Each "%" token of spec is a parameter, and parameters holds their values
 * in the same order.
 */
public class BlockBean {
    public String id;
    public String spec = "";
    public ArrayList<String> parameters = new ArrayList<>();

    public ArrayList<ParamInfo> getParamClassInfo() {
        ArrayList<ParamInfo> params = new ArrayList<>();
        // Tokens are split on single spaces, so "move %d steps" yields one ParamInfo of type "d",
        // and the default empty spec yields none.
        for (String token : spec.split(" ")) {
            if (token.startsWith("%")) {
                params.add(new ParamInfo(token));
            }
        }
        return params;
    }
}
