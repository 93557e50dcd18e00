// Stand-in for the Banner library (com.youth.banner 1.4.x), which no registry serves: told the
// position of the banner image the user tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
