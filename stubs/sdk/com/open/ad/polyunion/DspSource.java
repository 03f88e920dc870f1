// Stand-in for the open.ad SDK's internal DspSource: where an answer came from.
package com.open.ad.polyunion;

public class DspSource {
    private final String name;

    public DspSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
