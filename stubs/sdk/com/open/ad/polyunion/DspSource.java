// Stand-in for the open.ad SDK's internal DspSource: where an answer came from.
package com.open.ad.polyunion;

public class DspSource {
}
