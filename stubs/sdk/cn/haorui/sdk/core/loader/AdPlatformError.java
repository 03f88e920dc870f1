// Stand-in for Haorui's AdPlatformError: an error from one underlying ad network (the stand-in
// never reports one).
package cn.haorui.sdk.core.loader;

public class AdPlatformError {
}
