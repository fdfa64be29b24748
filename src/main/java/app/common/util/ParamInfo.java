/*
 * Takes a spec token's type from after its first dot, or after the "%" when there is no dot, so
 * "%m.a.b" gives "a.b".
 */
package app.common.util;

/**
 * One parameter of a block spec, such as "%m.font" (type "font") or "%s" (type "s").
 */
public class ParamInfo {
    public final String type;

    public ParamInfo(String specToken) {
        int dot = specToken.indexOf('.');
        type = dot < 0 ? specToken.substring(1) : specToken.substring(dot + 1);
    }

    public boolean isType(String name) {
        return type.equals(name);
    }
}
