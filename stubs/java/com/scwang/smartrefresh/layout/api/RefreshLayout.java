// Stand-in for the pull-to-load frame's interface, as listeners see it.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, unlike the library's interface, which declares finishLoadMore and the other
 * controls.
 */
public interface RefreshLayout {
}
