// Stand-in for Haorui's RecylcerAdInteractionListener (sic): render failure, close, click.
package cn.haorui.sdk.core.ad.recycler;

public interface RecylcerAdInteractionListener {
    void onAdRenderFailed();

    void onAdClosed();

    void onAdClicked();
}
