/*
 * Implemented by PullToRefreshBase.LoadingLayout, where only setPullLabel changes the shown text
 * at once.
 */
package com.bratanor.library.cqx.pulltorefresh;

/** The labels that a pull header or footer shows. */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
