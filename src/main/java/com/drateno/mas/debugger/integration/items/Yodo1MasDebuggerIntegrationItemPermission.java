package com.drateno.mas.debugger.integration.items;

public class Yodo1MasDebuggerIntegrationItemPermission {
    private final String name;
    private final boolean granted;

    public Yodo1MasDebuggerIntegrationItemPermission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted() {
        return granted;
    }
}
