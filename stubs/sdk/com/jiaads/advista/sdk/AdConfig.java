// Stand-in for Advista's AdConfig: privacy switches the app may override (it overrides none).
package com.jiaads.advista.sdk;

public abstract class AdConfig {
}
