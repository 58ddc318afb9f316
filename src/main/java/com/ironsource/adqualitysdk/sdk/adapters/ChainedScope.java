package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

public final class ChainedScope {
    public final ScopeTable scope;
    public final ChainedScope parent;
    public ChainedScope(ScopeTable local, ChainedScope parent) {
        this.scope = local;
        this.parent = parent;
    }

    public final PriorityItem findVariable(String key) {
        PriorityItem variable = (PriorityItem) scope.variableMap.get(key);
        if (variable == null) {
            if (parent != null) {
                variable = parent.findVariable(key);
            }
        }
        return variable;
    }

    public final ArrayList getAllVariables() {
        ArrayList result = new ArrayList(scope.variableList);
        if (parent != null) {
            ArrayList parentVars = parent.getAllVariables();
            result.addAll(parentVars);
        }
        return result;
    }

    public final ScopeBinding findFunction(String key) {
        ScopeBinding func = (ScopeBinding) scope.functionMap.get(key);
        if (func == null) {
            if (parent != null) {
                func = parent.findFunction(key);
            }
        }
        return func;
    }

    public final ArrayList getAllFunctions() {
        ArrayList result = new ArrayList(scope.functionList);
        if (parent != null) {
            ArrayList parentFuncs = parent.getAllFunctions();
            result.addAll(parentFuncs);
        }
        return result;
    }
}
